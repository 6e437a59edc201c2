/*
 * Lists the two background options, each tied to its UiText token.
 */
package com.bravitro.engine.client.theme

import com.bravitro.engine.client.strings.UiText

enum class Background(
    val token: UiText,
) {
    Neutral(UiText.BACKGROUND_NEUTRAL),
    Tinted(UiText.BACKGROUND_TINTED),
}
