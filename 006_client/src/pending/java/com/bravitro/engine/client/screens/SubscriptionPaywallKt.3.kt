package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.designsystem.atoms.UsageBar
import com.bravitro.engine.client.designsystem.atoms.pointerCursor
import com.bravitro.engine.client.screens.state.formatResetTime
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.shared.subscription.CreditCalculator
import kotlin.time.Instant

/**
 * Shows the plan name, the remaining credits with a usage bar (or a note while the
 * allowance is still being configured), and when the allowance resets.
 */
@Composable
fun UsageMeter(
    usage: Usage,
    catalog: StringResolver,
    meterTag: String = "engine.usage.meter",
) {
    val dimens = LocalSpacing.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    ) {
        usage.planName?.let { planName ->
            Text(
                text = catalog.format(UiString.USAGE_PLAN, planName),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        if (usage.allowance != null) {
            // A negative remaining balance is clamped to zero, so the meter never shows negative
            // credits.
            val credits = CreditCalculator.creditsFor(usage.remaining.coerceAtLeast(0.0))
            // Credits come back as a Long, but the plural lookup takes an Int, so the count is
            // capped at Int.MAX_VALUE before narrowing.
            Text(
                text = catalog.plural(
                    UiString.USAGE_CREDITS_LEFT,
                    credits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                ),
                modifier = Modifier.testTag("engine.usage.credits_left"),
                style = MaterialTheme.typography.headlineSmall,
            )
            // The fraction is passed as a lambda, so it is read when the bar draws.
            UsageBar(
                { meterFraction(usage) },
                Modifier
                    .fillMaxWidth()
                    .testTag(meterTag)
                    .semantics { setUsageDescription(catalog, usage, this) },
            )
        } else {
            // A missing plan name is formatted as an empty string.
            Text(
                text = catalog.format(UiString.ALLOWANCE_CONFIGURING, usage.planName ?: ""),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // When formatResetTime returns null, the reset line is left out.
        formatResetTime(
            Instant.fromEpochMilliseconds(usage.resetsAtEpochMillis).toString(),
            catalog,
        )?.let { resetTime ->
            Text(
                text = catalog.format(UiString.USAGE_RESETS, resetTime),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Progress text for a purchase that is still being checked or confirmed.
 */
private fun progressText(state: PurchaseState, catalog: StringResolver): String? =
    when (state) {
        is PurchaseState.Checking -> catalog.text(UiString.PAYWALL_CHECKING)
        is PurchaseState.Confirming -> catalog.text(UiString.PURCHASE_CONFIRMING)
        else -> null
    }

/**
 * Status notice under the paywall, plus a way back to checkout while a purchase
 * is being confirmed through a checkout link.
 */
@Composable
private fun StatusLine(
    state: PurchaseState,
    actions: PurchaseController,
) {
    val catalog = LocalStringResolver.current
    // The checkout link counts as failed when confirmation has a URL but checkout was never
    // opened.
    val linkFailed = state is PurchaseState.Confirming &&
        state.checkoutUrl != null &&
        !state.checkoutOpened
    val status = when (state) {
        is PurchaseState.Failed -> state.message
        is PurchaseState.Confirming -> when {
            // A checkout URL takes priority over the slow-store notice and over any error.
            state.checkoutUrl != null -> catalog.text(
                if (linkFailed) UiString.PURCHASE_LINK_FAILED else checkoutHint(actions.storeType),
            )
            state.storeSlow -> catalog.text(UiString.PURCHASE_CONFIRMING_STORE_SLOW)
            // When an error is present and there is no URL or slow-store flag, no notice is shown.
            state.error == null -> progressText(state, catalog)
            else -> null
        }
        is PurchaseState.Checking -> progressText(state, catalog).takeIf { state.error == null }
        else -> null
    }
    // Null and blank messages, such as a Failed state with an empty message, show no notice.
    status?.takeIf { !it.isBlank() }?.let { notice ->
        Message(notice, Modifier.testTag("engine.upgrade.paywall.notice"))
    }
    // The reopen button appears whenever a checkout URL exists, even if checkout already opened.
    if (state is PurchaseState.Confirming && state.checkoutUrl != null) {
        TextButton(
            onClick = { actions.reopenCheckout() },
            modifier = Modifier
                .pointerCursor()
                .testTag("engine.upgrade.paywall.reopen_checkout"),
        ) {
            Text(catalog.text(UiString.PURCHASE_REOPEN_CHECKOUT))
        }
        // Only after a failed link is the raw URL shown as text.
        if (linkFailed) {
            Text(
                text = state.checkoutUrl,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
