package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/**
 * A screen's composable content.
 *
 * @property content The composable body of the screen.
 */
internal class StringsScreen(
  val content: @Composable () -> Unit,
)
