/*
 * Holds four composable lambdas that draw nothing, to be used as empty slot contents; two take a
 * RowScope argument.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object EngineTopBarComposables {
    val emptyContent: @Composable () -> Unit = {}
    val emptyRowContent: @Composable (RowScope) -> Unit = {}
    val emptyTrailingContent: @Composable () -> Unit = {}
    val emptyTrailingRowContent: @Composable (RowScope) -> Unit = {}
}
