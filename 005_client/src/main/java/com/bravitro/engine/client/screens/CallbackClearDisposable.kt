/*
 * Disposal result for a Compose effect: when the effect is disposed, it sets the shared notice
 * height back to null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.notice.NoticeHeight

class CallbackClearDisposable(private val heightState: NoticeHeight) : DisposableEffectResult {
    override fun dispose() {
        heightState.height = null
    }
}
