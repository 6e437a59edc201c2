package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/** A strings-review screen's composable content. */
internal class StringsScreen(
    val content: @Composable () -> Unit,
)
