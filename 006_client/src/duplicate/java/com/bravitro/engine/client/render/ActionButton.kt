/*
 * Holds one tappable button's settings; only id, label, origin and screenFactory have no default,
 * and the tap, long-tap and capture callbacks default to doing nothing.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.render.storeshots.CaptureRenderer

internal class ActionButton(
    val id: Int,
    val label: String,
    val origin: TextOrigin,
    val spec: ScreenSpec3 = StringsReviewRenderer.PHONE_DEVICE,
    val limit: Int = 60,
    val onTap: () -> Unit = {},
    val onLongTap: () -> Unit = {},
    val onCapture: (CaptureRenderer) -> Unit = {},
    val screenFactory: (RenderContext) -> ScreenContent,
)
