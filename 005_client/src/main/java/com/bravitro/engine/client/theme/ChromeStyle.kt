/*
 * Names the Blurred and LiquidGlass chrome styles, each carrying a UiText token.
 */
package com.bravitro.engine.client.theme

import com.bravitro.engine.client.strings.UiText

enum class ChromeStyle(
    val token: UiText,
) {
    Blurred(UiText.CHROME_BLURRED),
    LiquidGlass(UiText.CHROME_LIQUID_GLASS),
}
