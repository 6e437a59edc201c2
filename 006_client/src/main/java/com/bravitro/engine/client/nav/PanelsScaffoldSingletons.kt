/*
 * Shares one empty composable lambda so callers can reuse a single instance.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.Composable

/**
 * Holds the empty composable lambda used by the panels scaffold.
 */
internal object PanelsScaffoldSingletons {
    val content: @Composable () -> Unit = {}
}
