package com.bravitro.engine.client.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A whole page behind glass chrome: [content] over the page's glass backdrop. */
@Composable
fun glassPage(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().glassBackdrop(rememberGlassState())) { content() }
}
