/*
 * Groups a label, icon, RunStatus tone and notification text so they can be shown together.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.strings.UiText

public data class TerminalPresentation(
  val label: UiText,
  val icon: ImageVector,
  val tone: RunStatus,
  val notification: UiText,
)
