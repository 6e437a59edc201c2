package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** Opaque ARGB value from its red, green and blue channels (0..255 each). */
fun rgbColorOf(red: Int, green: Int, blue: Int): Long =
    0xFF000000L or (red.toLong() shl 16) or (green.toLong() shl 8) or blue.toLong()

/** Light-mode blue shared by the Icon, Platform, Blue and Custom accents: the platform blue of the seed palettes. */
const val primaryBlueValue: Long = 0xFF007AFF

/** Dark-mode twin of [primaryBlueValue]; the code names no other blue, so it is the same value. */
const val secondaryBlueValue: Long = 0xFF007AFF

/** Parses `#RRGGBB` (the `#` is optional) into an opaque colour, or null when it is not six hex digits. */
fun parseHexColor(hex: String): Color? =
    hex.removePrefix("#").takeIf { it.length == 6 }?.toLongOrNull(16)?.let { Color(0xFF000000L or it) }

/** `#RRGGBB` of a packed [Color.value]; the alpha is dropped, as [parseHexColor] reads none. */
fun toHexString(value: ULong): String = "#%06X".format(Color(value).toArgb() and 0xFFFFFF)
