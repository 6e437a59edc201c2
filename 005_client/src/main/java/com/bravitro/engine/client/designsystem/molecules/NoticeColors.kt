package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.ui.graphics.Color

/**
 * Colors of a notice: its container, its content and its accent.
 */
internal data class NoticeColors(
    val container: Color,
    val content: Color,
    val accent: Color,
)
