/*
 * Stores each button label as a composable lambda, so call sites reuse one instance; each reads
 * the current AppLocals value and shows the resolved text.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.strings.UiString

internal object TerminalCardsComposables {
    /**
     * Unlike the reconnect label, this sets an explicit onTertiaryContainer color instead of
     * inheriting one.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        val strings = AppLocals.current
        Text(
            strings.resolve(UiString.RETRY),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
        )
    }

    val reconnectButtonLambda: @Composable RowScope.() -> Unit = {
        val strings = AppLocals.current
        Text(strings.resolve(UiString.RECONNECT))
    }
}
