package com.bravitro.order66k.api.models

/**
 * Canonical speaker labels used in transcript lines of the form `"Name: text"`.
 */
object SpeakerLabels {
    /** Microphone (user) speaker label in tagged transcript lines. */
    const val ME = "Me"

    /** Fallback for other speakers when no speaker information exists. */
    const val SOMEONE = "Someone"

    /** Prefix applied to numbered speaker names, e.g. `"Speaker 1"`. */
    private const val SPEAKER_PREFIX = "Speaker"

    /** Builds the `"Speaker N"` label for a speaker index. */
    fun speakerName(index: Int): String = "$SPEAKER_PREFIX $index"

    /** Maximum accepted prefix length when treating ": " as speaker boundary. */
    private const val MAX_NAME_LENGTH = 40

    /**
     * Builds a transcript line in the canonical `"Name: text"` format.
     */
    fun formatLine(speaker: String, text: String): String = "$speaker: $text"

    /**
     * Returns the speaker name embedded in a transcript line, or `null` when
     * the line doesn't start with a non-blank `"Name: "` prefix of at most
     * [MAX_NAME_LENGTH] characters.
     */
    fun extractSpeaker(transcriptLine: String): String? {
        // Despite its name this holds the text before the first ": ", or an empty string when the
        // delimiter is absent. An empty result is then rejected as blank. For example "Speaker 1:
        // hi" gives "Speaker 1".
        val splitIndex = transcriptLine.substringBefore(": ", missingDelimiterValue = "")
        // Names longer than 40 characters are rejected so ordinary sentences containing ": " are
        // not taken as speaker prefixes.
        if (splitIndex.isBlank() || splitIndex.length > MAX_NAME_LENGTH) return null
        return splitIndex
    }

    /**
     * Strips the speaker prefix from a transcript line and returns just the text.
     * Lines without a recognized prefix are returned unchanged.
     */
    fun stripSpeaker(transcriptLine: String): String {
        if (extractSpeaker(transcriptLine) == null) return transcriptLine
        // Cuts at the first ": ", the same boundary extractSpeaker used, so a later ": " inside
        // the text is kept. For example "Me: a: b" gives "a: b".
        return transcriptLine.substringAfter(": ")
    }

    /**
     * Returns true if the trimmed transcript line ends with a question mark
     * (`?` or full-width `？`).
     */
    fun endsWithQuestion(transcriptLine: String): Boolean {
        // An empty or all-whitespace line gives null here, which compares unequal to both marks
        // and yields false.
        val last = transcriptLine.trimEnd().lastOrNull()
        return last == '?' || last == '？'
    }
}
