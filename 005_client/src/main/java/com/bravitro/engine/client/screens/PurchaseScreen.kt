package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.founding.paywallNote
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.RecoveryAction
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.UiText

/**
 * The paywall rendered from the purchase [state]: the plans to choose from with the subscribe and
 * restore actions of [flow], the progress of a checkout (the page opens in the browser and access
 * follows only once the server confirms it), a problem with its way back, and [footer] under it.
 * [onContinue] leaves once the purchase is confirmed.
 */
@Composable
fun PurchaseScreen(
    state: PurchaseState,
    flow: PaywallViewModel,
    isRenewal: Boolean,
    reason: String?,
    onContinue: (() -> Unit)?,
    modifier: Modifier = Modifier,
    footer: @Composable ColumnScope.() -> Unit = {},
    isSignedIn: Boolean = true,
    onSignOut: (() -> Unit)? = null,
    founding: FoundingStatusResponse? = null,
) {
    val resolver = LocalStringResolver.current
    val spacing = LocalSpacing.current
    Column(
        modifier = modifier
            .testTag("engine.upgrade.paywall")
            .widthIn(max = 720.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(spacing.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = resolver.resolve(if (isRenewal) UiText.WRITER_PAYWALL_TITLE else UiText.PAYWALL_TITLE),
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text = reason ?: resolver.resolve(UiText.PAYWALL_SUBTITLE),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("engine.upgrade.paywall.reason"),
        )
        if (!isSignedIn) {
            Text(resolver.resolve(UiText.PURCHASE_SIGNED_OUT), color = MaterialTheme.colorScheme.error)
            onSignOut?.let { TextButton(onClick = it) { UpgradeRequiredScreenComposables.useDifferentAccountLabel(this) } }
        }
        when (state) {
            is PurchaseState.Loading, is PurchaseState.Purchasing, is PurchaseState.Restoring -> {
                CircularProgressIndicator()
                Text(resolver.resolve(UiText.PAYWALL_CHECKING), style = MaterialTheme.typography.bodyMedium)
            }

            is PurchaseState.Choosing -> {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(spacing.itemGap)) {
                    for (plan in state.offer.plans) {
                        val selected = plan.productId == state.selectedProductId
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .selectable(selected = selected, onClick = { flow.select(plan.productId) })
                                .testTag("engine.upgrade.paywall.plan.${plan.productId}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = selected, onClick = null)
                            Text(plan.plan.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                            Text(plan.price, style = MaterialTheme.typography.titleMedium)
                        }
                    }
                }
                state.notice?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                paywallNote(founding, state.offer.find(state.selectedProductId)?.plan)
                Button(onClick = flow::subscribe, modifier = Modifier.fillMaxWidth().testTag("engine.upgrade.paywall.cta")) {
                    Text(resolver.resolve(UiText.PAYWALL_CTA))
                }
                TextButton(onClick = flow::restore, modifier = Modifier.testTag("engine.upgrade.paywall.restore")) {
                    Text(resolver.resolve(UiText.RESTORE_PURCHASES))
                }
            }

            is PurchaseState.Confirming -> {
                Text(resolver.resolve(UiText.CHECKOUT_AWAITING_PAYMENT), textAlign = TextAlign.Center)
                state.checkoutUrl?.let { url ->
                    TextButton(onClick = { openExternal(url) }, modifier = Modifier.testTag("engine.upgrade.paywall.checkout")) {
                        Text(url, style = MaterialTheme.typography.labelSmall)
                    }
                    // Once the payment is made in the browser, the server is asked again.
                    Button(onClick = flow::restore, modifier = Modifier.testTag("engine.upgrade.paywall.check")) {
                        Text(resolver.resolve(UiText.RESTORE_PURCHASES))
                    }
                }
            }

            is PurchaseState.Confirmed, is PurchaseState.Subscribed -> {
                Text(resolver.resolve(UiText.CHECKOUT_CONFIRMED), modifier = Modifier.testTag("engine.upgrade.paywall.confirmed"))
                onContinue?.let { Button(onClick = it) { Text(resolver.resolve(UiText.CONTINUE_RUN)) } }
            }

            is PurchaseState.Failed -> {
                Text(state.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("engine.upgrade.paywall.problem"))
                Button(
                    onClick = when {
                        state.problem.recovery == RecoveryAction.CHECK_AGAIN -> flow::restore
                        state.problem.recovery == RecoveryAction.CHECK_APPROVAL -> flow::checkApproval
                        state.offer != null -> flow::dismiss
                        else -> flow::reload
                    },
                ) { Text(resolver.resolve(UiText.RETRY)) }
            }
        }
        footer()
    }
}
