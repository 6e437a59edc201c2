package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.strings.UiString

/**
 * Presentation of a terminal session state. [label] and [notification] are [UiString] keys that the
 * caller resolves; [tone] is the banner tone and [icon] the status glyph.
 */
data class TerminalPresentation(
    val label: UiString,
    val icon: ImageVector,
    val tone: BannerTone,
    val notification: UiString,
)
