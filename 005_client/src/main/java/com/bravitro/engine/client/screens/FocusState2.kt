package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalWindowInfo

/** Whether the window holding the composition has the focus; the edit menu opens only then. */
internal object FocusState2 {
    @Composable
    fun rememberIsFocused(): Boolean = LocalWindowInfo.current.isWindowFocused
}
