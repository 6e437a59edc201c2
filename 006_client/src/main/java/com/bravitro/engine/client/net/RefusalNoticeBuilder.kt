/*
 * Builds a refused request result from the given text and usage status, with no extra processing.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.audio.UsageStatus
import com.bravitro.engine.client.audio.RequestResult

internal object RefusalNoticeBuilder {
    operator fun invoke(text: String, notice: UsageStatus): RequestResult.Refused =
        RequestResult.Refused(text, notice)
}
