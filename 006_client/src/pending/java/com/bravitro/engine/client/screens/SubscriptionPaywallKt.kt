package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseRecoveryAction
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.PurchaseStates

private const val TIMEOUT_MILLIS = 8_000L
private const val ASPECT_RATIO = 3.2f

/**
 * Full-screen paywall. Picks between the loading skeleton, the plans
 * fallback screen, and the content appropriate for the [PurchaseRequest].
 */
@Composable
fun renderPurchaseScreen(
    state: PurchaseRequest,
    actions: PurchaseController,
    writer: Boolean,
    reason: String?,
    onContinue: (() -> Unit)?,
    modifier: Modifier = Modifier,
    footer: @Composable ColumnScope.() -> Unit = {},
    // Copy variant for the paywall; defaults to `writer`.
    writerCopy: Boolean = writer,
    // Optional sign-out action handed to the paywall controller.
    onSignOut: (() -> Unit)? = null,
    // Founding-status payload passed on to the paywall rendering.
    founding: FoundingStatusResponse? = null,
) {
    val controller =
        PaywallController(
            items = actions,
            onSignOut = onSignOut,
            supportEmailOrNull = PurchaseProblemViews.supportEmailOrNull(),
            legalFooterOnTrustPage = true,
        )
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Looked up once, before the branches, so the Pending test and the selection branch read
        // the same value.
        val selection = PurchaseStates.findSelection(state)
        when {
            // Pending purchase without a selection, or one waiting to be checked again or
            // approved: show the pending content instead of the paywall.
            state is PurchaseRequest.Pending &&
                (
                    selection == null ||
                        state.recoveryAction() == PurchaseRecoveryAction.CHECK_AGAIN ||
                        state.recoveryAction() == PurchaseRecoveryAction.CHECK_APPROVAL
                ) -> {
                // Pending is tested first, so a Pending state with no selection never reaches the
                // selection branch or the final fallback.
                Centered(footer) {
                    PurchaseSuccessContent(state, controller, this)
                }
            }
            state is PurchaseRequest.Loading ->
                PlansLoadingSkeleton(Modifier.testTag("engine.upgrade.paywall.loading"))
            state is PurchaseRequest.PurchaseOptions -> {
                usageScreen(state, actions, reason, onContinue, footer)
                // The dialog is shown only when details are present. It comes after the usage
                // screen inside the Box, so it draws on top of it.
                state.details()?.let {
                    PurchaseProblemViews.PurchaseProblemDialog(it, controller)
                }
            }
            // Idle: no purchase in flight, show the continue content.
            state is PurchaseRequest.Idle -> {
                Centered(footer) {
                    PaywallContinueContent(state, onContinue, this)
                }
            }
            // Reached by any state not matched above that has a selection, including a Pending
            // state whose recovery action is neither CHECK_AGAIN nor CHECK_APPROVAL.
            selection != null -> {
                renderPaywall(
                    state = state,
                    selection = selection,
                    actions = actions,
                    writer = writer,
                    writerCopy = writerCopy,
                    reason = reason,
                    footer = footer,
                    founding = founding,
                )
                // Modal problem dialog over a pending paywall.
                if (state is PurchaseRequest.Pending) {
                    // Only a Pending state with a selection gets here, because the first branch
                    // takes every other Pending case.
                    PurchaseProblemViews.PurchaseProblemDialog(state.details(), controller)
                }
            }
            else ->
                Centered(footer) {
                    // A state with no selection that matches none of the cases above.
                    PaywallLoadingContent(state, actions, this)
                }
        }
    }
}
