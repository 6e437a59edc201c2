package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.ActionButton
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.strings.UiString

/**
 * Preview lambdas for the strings review, each rendering one string-bearing component.
 */
internal object StringsReviewSingletons {
    /**
     * An [ActionButton] with a no-op click handler; every other parameter keeps its default.
     */
    val buttonLambda: @Composable () -> Unit = {
        ActionButton(onClick = {})
    }

    /**
     * The [PrivacyScreen] with a no-op callback; every other parameter keeps its default.
     */
    val previewLambda: @Composable () -> Unit = {
        PrivacyScreen(onBack = {})
    }

    /**
     * The [PaywallLegalFooter] for the paywall renewal string, composed inside a column.
     */
    val columnLambda: @Composable ColumnScope.() -> Unit = {
        PaywallLegalFooter(sub = UiString.WRITER_PAYWALL_RENEWAL, content = PurchaseController.content)
    }
}
