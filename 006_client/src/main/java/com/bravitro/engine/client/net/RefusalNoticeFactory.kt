/*
 * Wraps a text and usage status into a RequestResult.Refused, passing both through unchanged.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.audio.UsageStatus
import com.bravitro.engine.client.audio.RequestResult

internal object RefusalNoticeFactory {
    operator fun invoke(text: String, notice: UsageStatus): RequestResult.Refused =
        RequestResult.Refused(text, notice)
}
