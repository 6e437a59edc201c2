/*
 * A suspend function object with no state that turns a nullable SpeechAccess into a CaptureResult.
 */
package com.bravitro.engine.client.voice

/** Pure mapping: null → Declined, non-null → Answered. */
internal class WrapNullable : suspend (SpeechAccess?) -> CaptureResult {
    /**
     * The body never suspends, so it returns at once.
     */
    override suspend fun invoke(value: SpeechAccess?): CaptureResult {
        return if (value != null) CaptureResult.Answered(value) else CaptureResult.Declined
    }
}
