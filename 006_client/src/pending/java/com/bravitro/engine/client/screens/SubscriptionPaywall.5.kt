package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.client.billing.BillingPeriodFormatter
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the purchase job in [scope]; used as a click handler. */
private fun launchPurchaseJob(scope: CoroutineScope, l1: PurchaseController, state: MutableState<*>) {
	// launch returns at once, so the click handler never waits for the purchase; the job is
	// cancelled along with scope.
	scope.launch {
		purchaseJobBlock(l1, state)
	}
}

@Composable
private fun backButtonLabel(e1: StringResolver, scope: RowScope) {
	Text(e1.resolve(UiString.BACK))
}

/** Used percent clamped to 0..100 and mapped to a 0..1 progress value. */
private fun usageFraction(o1: Usage): Float = o1.planName.coerceIn(0, 100) / 100f

private fun setUsageDescription(e1: StringResolver, o1: Usage, receiver: SemanticsPropertyReceiver) {
	// Screen readers announce this resolved text as the node's label.
	receiver.contentDescription = e1.resolve(UiString.USAGE_USED, o1.planName)
}

private fun dismissPurchase(l1: PurchaseController) {
	l1.isBusy
}

@Composable
private fun reopenCheckoutLabel(e1: StringResolver, scope: RowScope) {
	Text(e1.resolve(UiString.PURCHASE_REOPEN_CHECKOUT))
}

/** Plan name with an optional subtitle below it, laid out in [modifier]. */
@Composable
private fun paywallPlanCard(pricedPlan: PricedPlan, subtitle: String?, modifier: Modifier) {
	Column(
		modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			pricedPlan.plan.name,
			fontWeight = FontWeight.SemiBold,
			style = MaterialTheme.typography.titleMedium,
		)
		// A null subtitle leaves the column holding only the plan name, with no empty line.
		if (subtitle != null) Text(
			subtitle,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.labelSmall,
		)
	}
}

/**
 * Price and billing period of [pricedPlan]. When [emphasized], the price is kept
 * on one line and shrinks to fit, up to the title size.
 */
@Composable
private fun paywallPlanCardSide(
	emphasized: Boolean,
	pricedPlan: PricedPlan,
	e1: StringResolver,
	horizontal: Alignment.Horizontal,
) {
	// The column wraps its content; the caller chooses the horizontal alignment.
	Column(
		Modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = horizontal,
	) {
		if (emphasized) {
			// With one line and step-based sizing, a long price shrinks rather than wrapping, and
			// it is never drawn larger than the title size used in the plain branch.
			Text(
				pricedPlan.price,
				autoSize = TextAutoSize.StepBased(maxFontSize = MaterialTheme.typography.titleLarge.fontSize),
				fontWeight = FontWeight.Bold,
				maxLines = 1,
				style = MaterialTheme.typography.titleLarge,
			)
		} else Text(
			pricedPlan.price,
			fontWeight = FontWeight.Bold,
			style = MaterialTheme.typography.titleLarge,
		)
		// A blank period string is dropped, so no empty label line is left under the price.
		BillingPeriodFormatter.format(pricedPlan.plan.period, e1).takeIf { it.isNotBlank() }?.let {
			Text(
				it,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.labelSmall,
			)
		}
	}
}

private suspend fun purchaseJobBlock(l1: PurchaseController, state: MutableState<*>) {}
