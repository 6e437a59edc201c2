/*
 * Provides two RowScope composable lambdas for labels. Each resolves localized text through
 * LocalStringResolver during composition, so the text follows whatever resolver is current.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

internal object TerminalCardsComposables {

    val retryButtonLabel: @Composable RowScope.() -> Unit = { renderRetryButtonLabel() }

    @Composable
    private fun RowScope.renderRetryButtonLabel() {
        // This label takes its color from the current MaterialTheme scheme. The reconnect label
        // below keeps Text's default color.
        Text(
            text = LocalStringResolver.current.resolve(UiText.RETRY),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
        )
    }

    val reconnectButtonLabel: @Composable RowScope.() -> Unit = { renderReconnectButtonLabel() }

    @Composable
    private fun RowScope.renderReconnectButtonLabel() {
        Text(LocalStringResolver.current.resolve(UiText.RECONNECT))
    }

}
