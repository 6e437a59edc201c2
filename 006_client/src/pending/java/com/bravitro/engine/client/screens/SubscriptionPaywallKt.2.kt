package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.ManageOutcome
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import kotlinx.coroutines.launch

/**
 * Usage-limit screen built from the purchase options. Plan change and continue appear only when
 * supported or supplied, and the footer is always drawn last.
 */
@Composable
private fun usageScreen(
    options: PurchaseRequest.PurchaseOptions,
    controller: PurchaseController,
    reason: String?,
    onContinue: (() -> Unit)?,
    footer: @Composable ColumnScope.() -> Unit,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current

    // An error counts as shown only once the request is no longer pending. While it is still
    // pending, the same error text yields the awaiting-payment message instead.
    val hasError = options.errorText() != null && !options.isPending()
    // The result of the last plan change is kept across recompositions. It stays null until
    // changePlan returns, and is reset only by dismissing.
    var outcome by remember { mutableStateOf<ManageOutcome?>(null) }
    val scope = rememberCoroutineScope()
    // widthIn comes before fillMaxSize, so the column fills the screen but never grows wider than
    // 720 dp.
    Column(
        modifier = Modifier
            .testTag("engine.usage")
            .widthIn(max = 720.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.screenPadding, vertical = dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = strings.resolve(UiString.USAGE_TITLE),
            modifier = Modifier.testTag("engine.upgrade.paywall.title"),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )

        reason?.let { Message(it, modifier = Modifier.testTag("engine.upgrade.paywall.reason")) }

        options.usage()?.let { UsageMeter(it, strings) }

        // A recover button replaces the whole plan section, so consent, top-up and refund lines
        // are never shown alongside it.
        if (options.showRecover()) {
            Button(
                onClick = controller::recover,
                enabled = !options.isBusy(),
                colors = AccentControls.button(),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .hoverHandCursor(!options.isBusy())
                    .testTag("engine.upgrade.paywall.recover"),
            ) { CheckAgainLabel(options, strings) }
        } else {
            options.plan()?.let { plan ->
                val consent = controller.state.collectAsState().value
                consent?.let { ConsentRowContent(it, controller, enabled = !options.isBusy()) }

                checkoutProviderLine(controller.content)

                // Only a withheld consent disables the top-up; an unknown (null) consent leaves it enabled.
                val canTopUp = !options.isBusy() &&
                    (consent == null || consent.isGiven())
                Button(
                    onClick = controller::topUp,
                    enabled = canTopUp,
                    colors = AccentControls.button(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .hoverHandCursor(canTopUp)
                        .testTag("engine.usage.top_up"),
                ) {
                    UsageTopUpLabel(options, strings, plan)
                }

                // This hint appears only when a known, withheld consent disables the top-up. If
                // the button is disabled only because the request is busy, no hint is shown.
                if (consent != null && !consent.isGiven() && !options.isBusy()) {
                    Text(
                        text = strings.resolve(UiString.USAGE_TOP_UP_NEEDS_CONSENT),
                        modifier = Modifier.testTag("engine.usage.top_up_reason"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                refundPolicyLine(controller.content.store)
            }
        }

        // The reopen button appears whenever error text exists, pending or not. The awaiting
        // message and the raw error text are mutually exclusive, both keyed on hasError.
        options.errorText()?.let { errorText ->
            if (!hasError) {
                Message(strings.resolve(awaitingPaymentKey(controller.content)))
            }
            TextButton(
                onClick = { controller.reopenCheckout() },
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.upgrade.paywall.reopen_checkout"),
            ) {
                Text(strings.resolve(UiString.REOPEN_CHECKOUT))
            }
            if (hasError) {
                Text(errorText, style = MaterialTheme.typography.bodySmall)
            }
        }

        val changePlanLabel: @Composable () -> Unit = {
            Text(strings.resolve(UiString.CHANGE_PLAN))
        }
        val changePlanModifier = Modifier
            .fillMaxWidth()
            .hoverHandCursor(!options.isBusy())
            .testTag("engine.usage.change_plan")
        if (controller.content.supportsPlanChange) {
            // Primary styling only when no top-up or recover button already leads the screen.
            if (options.plan() == null && !options.showRecover()) {
                Button(
                    onClick = { scope.launch { outcome = controller.changePlan() } },
                    enabled = !options.isBusy(),
                    colors = AccentControls.button(),
                    modifier = changePlanModifier.heightIn(min = 56.dp),
                ) { changePlanLabel() }
            } else {
                OutlinedButton(
                    onClick = { scope.launch { outcome = controller.changePlan() } },
                    enabled = !options.isBusy(),
                    modifier = changePlanModifier,
                ) { changePlanLabel() }
            }
        }

        // Order of precedence: a plan-change outcome first, then the link failure (only when
        // hasError), then the status note. At most one notice is shown.
        val notice = outcomeNotice(outcome, strings)
            ?: (if (hasError) strings.resolve(UiString.PURCHASE_LINK_FAILED) else null)
            ?: options.statusNote()
        notice?.let { Message(it, modifier = Modifier.testTag("engine.upgrade.paywall.notice")) }

        EntitlementOutcomePanel(
            outcome,
            {
                // Local outcome is cleared before the controller call, so the panel and the
                // outcome notice disappear at once without waiting for the coroutine.
                outcome = null
                scope.launch { controller.dismissOutcome() }
            },
        )

        // Without a callback the screen offers no way back from here.
        if (onContinue != null) {
            TextButton(
                onClick = onContinue,
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.upgrade.paywall.continue"),
            ) {
                backButtonLabel(strings)
            }
        }

        footer()
    }
}
