package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentMode

/** Presentation of a workflow mode: its label key, icon and optional [accent]. */
data class WorkflowModePresentation(val label: UiString, val icon: ImageVector, val accent: AccentMode? = null)
