package com.bravitro.engine.api.image

import com.bravitro.engine.api.media.MediaNotice

/** One kind of user-facing note, with the note's plain-English words. */
enum class ImageNotice(val text: String) {
    MINOR_SEXUAL("%1\$s never makes a sexual picture of anyone who is or looks under 18. Describe a different picture and %1\$s will make it."),
    REAL_PERSON("%1\$s does not make sexual or nude pictures of real people. Describe a different picture and %1\$s will make it."),
    PRIVATE_DEGRADED("%1\$s does not make pictures that degrade or humiliate a private person. Describe a different picture and %1\$s will make it."),
    SEXUAL("%1\$s does not make sexual pictures. Describe a different picture and %1\$s will make it."),
    TOO_LONG("A picture description can be at most %1\$s characters. Shorten it and try again."),
    CHECK_UNAVAILABLE("The picture could not be checked just now, so it was not made. Try again in a moment."),
    /**
     * These reuse the MediaNotice English text, so both enums show the same words.
     */
    PICTURE_UNREADABLE(MediaNotice.PICTURE_UNREADABLE.english),
    REFERENCE_MISSING(MediaNotice.REFERENCE_MISSING.english),
    MADE_PICTURE_MISSING(MediaNotice.MADE_PICTURE_MISSING.english),
    TOO_MANY_FILES(MediaNotice.TOO_MANY_FILES.english),
    SONG_SEXUAL("%1\$s does not make songs with sexual lyrics. Change the lyrics and %1\$s will make the song."),
    SONG_CHECK_UNAVAILABLE("The lyrics could not be checked just now, so the song was not made. Try again in a moment.");

    /**
     * Replaces %1$s, %2$s and so on with values in order. Every copy of a placeholder is filled:
     * MINOR_SEXUAL with one value fills both spots. Placeholders without a value stay as written,
     * and extra values are ignored.
     */
    fun fillPlaceholders(values: List<String>): String = values.foldIndexed(text) { index, acc, value ->
        acc.replace("%${index + 1}\$s", value)
    }
}
