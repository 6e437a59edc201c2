/*
 * Stored once, so every reader gets the same no-op lambda object.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable

/** An empty composable lambda. */
object EmptyContent {
    val glassChromeContent: @Composable () -> Unit = {}
}
