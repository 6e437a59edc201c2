/*
 * Supplies one shared column-scoped composable that renders the paywall legal footer.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.strings.UiString

/** Shared singleton holding the composable lambda. */
object FoundingReviewSingletons {
    /**
     * Because the receiver is ColumnScope, this lambda can only be invoked from inside a column
     * scope.
     */
    val lambda: @Composable ColumnScope.() -> Unit = { FoundingReviewContent() }

    @Composable
    private fun ColumnScope.FoundingReviewContent() {
        // footerContent() is called on each composition, so the footer uses its current result
        // whenever it recomposes.
        PaywallLegalFooter(
            termsUrl = UiString.WRITER_PAYWALL_RENEWAL, privacyUrl = PurchaseController.footerContent(),
        )
    }
}
