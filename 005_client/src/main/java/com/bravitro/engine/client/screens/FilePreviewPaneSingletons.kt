/*
 * Holds minus and plus row-content lambdas, built once and shared by every caller.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object FilePreviewPaneSingletons {
  /**
   * Shows the Unicode minus sign, not an ASCII hyphen.
   */
  val minusLambda: @Composable RowScope.() -> Unit = { Text("\u2212") }
  val plusLambda: @Composable RowScope.() -> Unit = { Text("+") }
}
