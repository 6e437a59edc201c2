/*
 * Maps each accent mode to a fixed anchor color. Its hue is found by converting that color to ARGB
 * and then to materialkolor's HCT. hue2 is computed again on every read; nothing is cached.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.hct.Hct

/**
 * The five accent modes, each anchored on a color whose HCT hue it exposes.
 */
enum class AccentMode(private val anchorColor: Color) {
    ANSWER(Color(0xFF6A1B9A)),     // Purple
    WRITE(Color(0xFF2E7D32)),      // Green
    DECIDE(Color(0xFFAD5A00)),     // Orange
    BRAINSTORM(Color(0xFF1565C0)), // Blue
    EXPLORE(Color(0xFF00796B)),    // Teal

    ;

    /** HCT hue of the anchor color. */
    val hue2: Double
        get() = Hct.fromInt(anchorColor.toArgb()).hue
}
