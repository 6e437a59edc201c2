/*
 * Keeps the paywall's slot contents as composable lambdas held in an object: an empty column slot,
 * a loading indicator and the continue label, which is resolved through LocalStringResolver at
 * composition time.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

object SubscriptionPaywallLambdas {
    /**
     * Emits nothing, for a column slot that needs content but should show none.
     */
    val spacerContent: @Composable ColumnScope.() -> Unit = @Composable {}

    @OptIn(ExperimentalMaterial3ExpressiveApi::class)
    val loadingIndicator: @Composable ColumnScope.() -> Unit = @Composable {
        // UI tests can find the indicator by this exact tag string.
        LoadingIndicator(modifier = Modifier.testTag("engine.upgrade.paywall.loading"))
    }

    val purchaseContinueLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(LocalStringResolver.current.resolve(UiText.PURCHASE_CONTINUE))
    }
}
