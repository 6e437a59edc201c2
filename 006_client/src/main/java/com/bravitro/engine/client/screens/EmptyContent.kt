/*
 * Supplies a composable lambda that emits nothing, for slots requiring content.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

object EmptyContent {
  val placeholderContent: @Composable () -> Unit = {}
}
