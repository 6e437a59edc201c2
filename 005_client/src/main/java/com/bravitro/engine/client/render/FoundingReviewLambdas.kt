/*
 * Holds a composable with a ColumnScope receiver, so it must run inside a column, that shows the
 * paywall legal footer with the writer renewal text.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.strings.UiText

internal object FoundingReviewLambdas {
    val lambda: @Composable (ColumnScope.() -> Unit) = {
        PaywallLegalFooter(UiText.WRITER_PAYWALL_RENEWAL)
    }
}
