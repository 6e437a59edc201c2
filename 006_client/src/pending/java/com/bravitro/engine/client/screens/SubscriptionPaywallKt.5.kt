package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.formatBillingPeriod
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseOffer
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.FailedPurchaseContent(request: PurchaseRequest, actions: PurchaseProblemActions) {
    // The cast throws unless the caller passes a Failed request.
    PurchaseProblemPanel((request as PurchaseRequest.Failed).problem, actions)
}

@Composable
private fun ColumnScope.ConfirmedPurchaseContent(request: PurchaseRequest, onContinue: (() -> Unit)?) {
    // Continue on our own once the checkout is confirmed, when the request asks for it.
    if ((request as PurchaseRequest.Confirmed).autoContinue) {
        // Keyed on the request, so onContinue runs once per confirmed request rather than on every
        // recomposition. A new Confirmed request runs it again, and a null onContinue does
        // nothing.
        LaunchedEffect(request) {
            onContinue?.invoke()
        }
    }
    PaywallMessage(LocalStringResolver.current.resolve(UiString.CHECKOUT_CONFIRMED))
    // The button still shows when autoContinue is set, so onContinue can be called by the effect
    // and by a tap.
    if (onContinue != null) {
        Button(
            onClick = onContinue,
            modifier = Modifier.hoverHandCursor().testTag("engine.upgrade.paywall.continue"),
            colors = AccentControls.button(),
        ) {
            Text(LocalStringResolver.current.resolve(UiString.PAYWALL_CONTINUE))
        }
    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ColumnScope.PendingPurchaseContent(request: PurchaseRequest, controller: PurchaseController) {
    LoadingIndicator(modifier = Modifier.testTag("engine.upgrade.paywall.loading"))
    PurchaseStatusActions(request, controller)
}

private fun onOfferSelected(controller: PurchaseController, offer: PurchaseOffer) {
    controller.purchase(offer.productId)
}

@Composable
private fun RowScope.RestorePurchasesLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.RESTORE_PURCHASES))
}

@Composable
private fun RowScope.PlanCtaLabel(
    showSpinner: Boolean,
    request: PurchaseRequest,
    strings: StringResolver,
    offer: PurchaseOffer?
) {
    if (showSpinner) {
        ButtonSpinner()
    }
    // Falls back to "CTA · plan · price period" and then to the plain CTA.
    val label = ctaLabelFor(request, strings)
        ?: offer?.let {
            listOf(
                strings.resolve(UiString.PAYWALL_CTA),
                it.product.name,
                "${it.price} ${formatBillingPeriod(it.product.period, strings)}".trim()
            ).joinToString(" \u00b7 ")
        }
        ?: strings.resolve(UiString.PAYWALL_CTA)
    Text(label, textAlign = TextAlign.Center)
}

@Composable
private fun RowScope.CheckAgainLabel(request: PurchaseRequest.Active, strings: StringResolver) {
    if (request.isRefreshing) {
        ButtonSpinner()
    }
    Text(strings.resolve(UiString.PURCHASE_CHECK_AGAIN))
}

@Composable
private fun RowScope.TopUpLabel(request: PurchaseRequest.Active, strings: StringResolver, offer: PurchaseOffer) {
    if (request.isRefreshing) {
        ButtonSpinner()
    }
    Text(strings.resolve(UiString.USAGE_TOP_UP, offer.price))
}

private fun onReopenCheckout(controller: PurchaseController) {
    controller.reopenCheckout()
}

@Composable
private fun RowScope.ReopenCheckoutLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.PURCHASE_REOPEN_CHECKOUT))
}

@Composable
private fun ChangePlanLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.USAGE_CHANGE_PLAN))
}

private fun launchRefresh(scope: CoroutineScope, controller: PurchaseController, busy: MutableState<Boolean>) {
    scope.launch {
        // busy is set only once the coroutine starts, not when launchRefresh is called.
        busy.value = true
        try {
            controller.refreshEntitlements()
        } finally {
            busy.value = false
        }
    }
}

@Composable
private fun RowScope.PrimaryActionContent(content: @Composable () -> Unit) {
    content()
}

private fun launchChangePlan(scope: CoroutineScope, controller: PurchaseController, busy: MutableState<Boolean>) {
    scope.launch {
        busy.value = true
        try {
            controller.changePlan()
        } finally {
            busy.value = false
        }
    }
}

@Composable
private fun RowScope.SecondaryActionContent(content: @Composable () -> Unit) {
    content()
}
