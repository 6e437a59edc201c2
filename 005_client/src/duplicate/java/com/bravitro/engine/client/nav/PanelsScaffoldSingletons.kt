/*
 * Holds a single shared composable lambda that draws nothing.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.Composable

internal object PanelsScaffoldSingletons {
    val panelsLambda: @Composable () -> Unit =
        @Composable {
        }
}
