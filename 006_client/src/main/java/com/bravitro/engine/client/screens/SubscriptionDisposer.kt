/*
 * When its DisposableEffect leaves composition or restarts, this sets the layout sink's height to
 * null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.notice2.LayoutSink

private class SubscriptionDisposer(private val layoutSink: LayoutSink) : DisposableEffectResult { override fun dispose() { layoutSink.height = null } }
