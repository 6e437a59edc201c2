package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.json.EngineJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Progress toward a word goal.
 *
 * @property targetWords Target length in words.
 * @property targetMinWords Least-acceptable floor (`0` absent).
 * @property targetMaxWords Above-target ceiling (`0` absent).
 * @property deliveredWords Words written so far.
 * @property deliveredBefore Words present before this handout.
 * @property sectionsLeft Planned sections not yet written.
 * @property chunk Continuation number.
 * @property maxChunks Continuation ceiling.
 * @property state Where the goal stands.
 */
@Serializable
data class GoalProgress(
    @SerialName("target_words") val targetWords: Int = 0,
    @SerialName("target_min_words") val targetMinWords: Int = 0,
    @SerialName("target_max_words") val targetMaxWords: Int = 0,
    @SerialName("delivered_words") val deliveredWords: Int = 0,
    @SerialName("delivered_before") val deliveredBefore: Int = 0,
    @SerialName("sections_left") val sectionsLeft: List<String> = emptyList(),
    val chunk: Int = 0,
    @SerialName("max_chunks") val maxChunks: Int = 6,
    val state: GoalState = GoalState.UNKNOWN,
) {
    /** Least-acceptable words: the floor when set, else the target. */
    val leastWords: Int get() = if (targetMinWords > 0) targetMinWords else targetWords

    /** Words still owed to reach the target; never negative. */
    val wordsLeft: Int get() = (targetWords - deliveredWords).coerceAtLeast(0)

    /** Words this handout added. */
    val wordsAdded: Int get() = (deliveredWords - deliveredBefore).coerceAtLeast(0)

    /**
     * Whether a goal remains: planned sections left, or at least 150 words
     * still owed.
     */
    val open: Boolean
        get() = sectionsLeft.isNotEmpty() || wordsLeft >= 150

    /**
     * Encodes to JSON.
     */
    fun encode(): String = EngineJson.instance().encodeToString(serializer(), this)

    /**
     * Every field has a default, so a partial or empty JSON object still decodes; missing fields
     * fall back to zero, an empty list, six continuations and UNKNOWN.
     */
    companion object {
        /** Tolerant parse; null on anything malformed. */
        fun parse(s: String?): GoalProgress? = runCatching {
            // Null, empty or whitespace-only input yields null without decoding; any decode
            // exception is caught by runCatching and also yields null, so callers never see a
            // throw.
            if (s.isNullOrBlank()) null else EngineJson.instance().decodeFromString(serializer(), s)
        }.getOrNull()
    }
}
