package com.bravitro.engine.api.error

/** User-facing wording for a temporary account pause. */
object AccountHoldCopy {
    /** The pause notice, e.g. durationNotice "for up to 24 hours". */
    fun pauseNotice(durationNotice: String): String =
        "This account is paused $durationNotice, so paid work is unavailable for now. Contact support from Settings to ask why."
}
