package com.bravitro.engine.api.error

/**
 * Texts and data keys for the account pause notice.
 */
public object AccountPauseNotices {
    /** Data key carrying the hold-until instant in epoch milliseconds. */
    public const val HELD_UNTIL_KEY: String = "held_until_epoch_ms"

    /** Duration phrase for a pause without a known end instant. */
    public const val DURATION_TEXT: String = "for up to 24 hours"

    /** The common pause sentence. [untilPhrase] completes the clause. */
    public fun pauseNotice(untilPhrase: String): String =
        "New requests on this account are paused $untilPhrase by an automatic check for " +
            "unusual activity. Your chats stay available, and the pause ends by itself. " +
            "Contact support from Settings if you think this is a mistake."

    /**
     * The caller passes only the end time, so untilText is "until " plus that text. With text "3
     * PM", the notice reads "paused until 3 PM by an automatic check".
     */
    public fun pauseNoticeUntil(untilText: String): String = pauseNotice("until $untilText")
}
