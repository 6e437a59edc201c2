package com.bravitro.engine.client.theme

import androidx.compose.ui.text.font.FontFamily

/** Font families the client sets by role. */
object AppFonts {
    /** Code (file chips, the code viewer): the platform's monospace family. */
    val codeFontFamily: FontFamily = FontFamily.Monospace
}
