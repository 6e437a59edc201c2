package com.bravitro.engine.client.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The window's chrome: [content] fills it and [overlay] (the notices) is drawn above it. */
@Composable
fun ChromeLayout(overlay: @Composable () -> Unit, content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        content()
        overlay()
    }
}
