/*
 * Each chrome mode carries the UiString that labels it, so every new mode needs a matching
 * UiString entry.
 */
package com.bravitro.engine.client.theme

import com.bravitro.engine.client.strings.UiString

/**
 * Window-chrome render mode, with its display string.
 */
enum class ChromeStyle(
   val chromeStyle: UiString,
) {
    Blurred(
        chromeStyle = UiString.CHROME_BLURRED,
    ),
    LiquidGlass(
        chromeStyle = UiString.CHROME_LIQUID_GLASS,
    );
}
