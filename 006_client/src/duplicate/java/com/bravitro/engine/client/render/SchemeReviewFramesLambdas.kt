/*
 * Holds two stored composable lambdas for the scheme review purchase screen. The screen lambda
 * builds a PurchaseRequest.ForTask from LargeTextReviewRenderer and passes it to
 * renderPurchaseScreen as premium with no accept or decline handlers. The column lambda is passed
 * in as the footer, so the renewal terms are laid out inside the screen's column.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.strings.UiString

/**
 * Memoized composable-lambda holder for Scheme Review.
 */
internal object SchemeReviewFramesLambdas {

    /**
     * Runs in the ColumnScope that the purchase screen supplies and shows the writer renewal
     * terms.
     */
    val schemeFramesColumnLambda: @Composable ColumnScope.() -> Unit = {
        PaywallLegalFooter(
            renewalTermsRes = UiString.WRITER_PAYWALL_RENEWAL,
            controller = PurchaseController.holdUntilVerified()
        )
    }

    /**
     * The task and its message resource each come from a separate holdUntilVerified call.
     */
    val schemeFramesLambda: @Composable () -> Unit = {
        val request = PurchaseRequest.ForTask(
            LargeTextReviewRenderer.holdUntilVerified(),
            LargeTextReviewRenderer.holdUntilVerified().userMessageRes
        )
        renderPurchaseScreen(
            request = request,
            controller = PurchaseController,
            isPremium = true,
            onAccepted = null,
            onDecline = null,
            footerContent = schemeFramesColumnLambda
        )
    }
}
