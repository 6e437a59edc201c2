/*
 * A disposal callback that dismisses notices tagged session.connection on the NoticeController
 * when the effect is disposed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.notice.NoticeController

class SessionDisposable(private val sessionRegistry: NoticeController): DisposableEffectResult {
    override fun dispose() {
        sessionRegistry.dismissTag("session.connection")
    }
}
