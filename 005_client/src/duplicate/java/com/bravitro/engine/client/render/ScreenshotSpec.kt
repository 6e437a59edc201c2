package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.client.render.storeshots.StoreShot
import com.bravitro.engine.client.theme.AccentColor

/**
 * One screenshot composition: a title, its session events, and the language, scale, accent and
 * callback it is rendered with.
 *
 * @param scale the factor the whole frame is drawn at (1.0 by default)
 */
internal class ScreenshotSpec(
    val title: String,
    val events: List<SessionEvent>,
    val theme: Language = Language.DEFAULT,
    val scale: Float = 1.0f,
    val color: AccentColor = AccentColor.Blue,
    val onShot: (StoreShot) -> Unit = {},
)
