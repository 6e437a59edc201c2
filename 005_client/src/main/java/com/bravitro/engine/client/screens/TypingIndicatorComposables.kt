/*
 * Supplies a RowScope composable lambda whose text is resolved from UiText.STOP by the current
 * LocalStringResolver, with Text's default style and color.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

internal object TypingIndicatorComposables {

    val stopButtonLabel: @Composable RowScope.() -> Unit = { renderStopButtonLabel() }

    @Composable
    private fun RowScope.renderStopButtonLabel() {
        Text(LocalStringResolver.current.resolve(UiText.STOP))
    }

}
