/*
 * Provides a filled check-mark icon as a reusable composable lambda.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object RunStatusCheckIcon {
  val checkIconContent: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Check,
      contentDescription = null,
    )
  }
}
