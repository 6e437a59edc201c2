/*
 * Holds one shared composable lambda that emits no UI at all.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

object AllFilesScreenSingletons {
    val emptyContent: @Composable () -> Unit = {}
}
