package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.billing.purchase.ManageOutcome
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.designsystem.harmonization.RuleProviders
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText

// The small parts SubscriptionPaywall draws with, written from its calls.

/** The accessibility rules the paywall's controls read (the plan cards label their click here). */
val LocalRuleProviders = compositionLocalOf { RuleProviders() }

/** Announces the click of a plan card's control with the label [LocalRuleProviders] holds. */
fun Modifier.harmonizedOnClick(plan: PricedPlan): Modifier = composed {
    val label = LocalRuleProviders.current.onClick?.label
    if (label == null) this else semantics { onClick(label = label, action = null) }
}

/** The radio button of [plan]'s card, by its product id. */
fun Modifier.engineUpgradePaywallPlanTestTag(plan: BillingPlan): Modifier = testTag(UiTestTags.paywallPlanRadioKey(plan.productId))

/** Picks [plan] on the offer. */
internal fun selectPlan(actions: PurchaseController, plan: PricedPlan) = actions.select(plan.productId)

/** Keeps the place of the usage note: one line of body text. */
@Composable
internal fun paywallSpacer() {
    val line = with(LocalDensity.current) { MaterialTheme.typography.bodyMedium.lineHeight.toDp() }
    Spacer(Modifier.height(line))
}

/**
 * The consent row's toggle as the browser build marks it ([semanticId], [checked], [role]); on the
 * desktop the toggleable modifier already carries the state, so [interactive] is returned as it is.
 */
@Suppress("UNUSED_PARAMETER")
internal fun browserToggleState(interactive: Modifier, semanticId: String, checked: Boolean, role: Role): Modifier = interactive

/** The badge on the recommended plan. */
@Composable
internal fun PaywallBestValueBadge() {
    Surface(color = MaterialTheme.colorScheme.primary, shape = MaterialTheme.shapes.small) {
        Text(
            text = LocalStringResolver.current.resolve(UiText.PLAN_BADGE_POPULAR),
            modifier = Modifier.padding(horizontal = LocalSpacing.current.small, vertical = LocalSpacing.current.tiny),
            color = MaterialTheme.colorScheme.onPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** The buy button's label while a request runs, null while none does. */
internal fun ctaLabelFor(request: PurchaseRequest, strings: StringResolver): String? = when (request) {
    is PurchaseRequest.Launching, is PurchaseRequest.Pending -> strings.resolve(UiString.PURCHASE_CONFIRMING)
    is PurchaseRequest.Verifying -> strings.resolve(UiString.PAYWALL_CHECKING)
    else -> null
}

/** What a plan change ended with, when it failed. */
internal fun outcomeNotice(outcome: ManageOutcome?, strings: StringResolver): String? =
    (outcome as? ManageOutcome.Failed)?.message?.ifBlank { null }

/** Closes the outcome of a plan change; nothing shows while there is none. */
@Composable
internal fun EntitlementOutcomePanel(outcome: ManageOutcome?, onDismiss: () -> Unit) {
    if (outcome == null) return
    TextButton(onClick = onDismiss, modifier = Modifier.testTag("engine.usage.outcome.dismiss")) {
        Text(LocalStringResolver.current.resolve(UiText.CLOSE))
    }
}
