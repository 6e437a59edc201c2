/*
 * Holds fixed user-facing refusal and error texts; a caller picks an entry and passes runtime
 * values to fillPlaceholders, as ImageSizing.validationError does with MAX_PROMPT_LENGTH for
 * TOO_LONG.
 */
package com.bravitro.engine.api.image

/** The moderation messages the generator owns, with `%1$s` placeholders for
 *  runtime values. [englishText] is the English text. */
enum class ModerationMessage(val englishText: String) {
    /**
     * The same %1$s appears twice, and fillPlaceholders replaces every occurrence, so one value
     * fills both.
     */
    MINOR_SEXUAL("%1\$s never makes a sexual picture of anyone who is or looks under 18. Describe a different picture and %1\$s will make it."),
    REAL_PERSON("%1\$s does not make sexual or nude pictures of real people. Describe a different picture and %1\$s will make it."),
    PRIVATE_DEGRADED("%1\$s does not make pictures that degrade or humiliate a private person. Describe a different picture and %1\$s will make it."),
    SEXUAL("%1\$s does not make sexual pictures. Describe a different picture and %1\$s will make it."),
    /**
     * Filled with the character limit: 4000 gives "at most 4000 characters".
     */
    TOO_LONG("A picture description can be at most %1\$s characters. Shorten it and try again."),
    /**
     * Has no placeholder, so any values passed to fillPlaceholders leave this text unchanged.
     */
    CHECK_UNAVAILABLE("The picture could not be checked just now, so it was not made. Try again in a moment."),
    PICTURE_UNREADABLE("One attached picture could not be read. Remove it and try again."),
    SONG_SEXUAL("%1\$s does not make songs with sexual lyrics. Change the lyrics and %1\$s will make the song."),
    SONG_CHECK_UNAVAILABLE("The lyrics could not be checked just now, so the song was not made. Try again in a moment.");

    /** Fills `%1$s`, `%2$s`, … positionally. */
    fun fillPlaceholders(values: List<String>): String =
        values.foldIndexed(englishText) { index, message, value ->
            message.replace("%${index + 1}\$s", value)
        }
}
