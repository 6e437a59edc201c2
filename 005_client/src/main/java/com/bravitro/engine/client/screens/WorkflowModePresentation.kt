package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentColor

/**
 * How a workflow mode is presented in the chat transcript: a label, an icon, and an optional accent.
 */
data class WorkflowModePresentation(
    val label: UiText,
    val icon: ImageVector,
    val accent: AccentColor? = null,
)
