package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/** One screenshot cell, everything the matrix needs to render it. */
internal class ScreenEntry2(
    val id: String,
    val device: DeviceSpec,
    val darkMode: Boolean,
    val fullScreen: Boolean,
    val content: @Composable () -> Unit,
)
