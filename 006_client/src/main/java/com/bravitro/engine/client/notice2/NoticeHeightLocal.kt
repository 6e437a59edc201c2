/*
 * Passes a LayoutSink down the composition, falling back to a default instance when none is
 * provided.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.staticCompositionLocalOf

internal val NoticeHeightLocal = staticCompositionLocalOf { LayoutSink() }
