/*
 * Supplies empty composable lambdas for top-bar slots; two take a RowScope receiver so they fit
 * slots that expect row-scoped content.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object EngineTopBarLambdas {
    val leadingSlot: @Composable () -> Unit = {}

    val trailingSlot: @Composable RowScope.() -> Unit = {}

    val labelSlot: @Composable () -> Unit = {}

    val rowTrailingSlot: @Composable RowScope.() -> Unit = {}
}
