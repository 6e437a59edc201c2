/*
 * Each accent value keeps a fixed anchor color and exposes only its HCT hue.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.hct.Hct

enum class AccentColor2(private val anchor: Color) {
    ANSWER(Color(0xFF6A1B9A)),
    WRITE(Color(0xFF2E7D32)),
    DECIDE(Color(0xFFAD5A00)),
    BRAINSTORM(Color(0xFF1565C0)),
    EXPLORE(Color(0xFF00796B));

    /**
     * Recomputed on every read: the anchor is packed to ARGB, then converted to HCT.
     */
    val hue2: Double
        get() = Hct.fromInt(anchor.toArgb()).hue
}
