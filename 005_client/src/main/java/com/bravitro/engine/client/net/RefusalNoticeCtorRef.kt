/*
 * Builds a SpeechAccess.Refused from a text and plan status, usable wherever a two-argument
 * function value is expected.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.voice.SpeechAccess
import com.bravitro.engine.client.voice.PlanStatus

// Constructor reference to SpeechAccess.Refused.
internal object RefusalNoticeCtorRef : (String, PlanStatus) -> SpeechAccess.Refused {
    override fun invoke(text: String, status: PlanStatus): SpeechAccess.Refused =
        SpeechAccess.Refused(text, status)
}
