/*
 * Effect cleanup that removes the "session.connection" entry from a media generation record on
 * disposal.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.notice2.MediaGenerationRecord

private class ConnectionDisposer(private val record: MediaGenerationRecord) : DisposableEffectResult { override fun dispose() { record.remove("session.connection") } }
