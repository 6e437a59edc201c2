package com.bravitro.engine.api.quiz

/**
 * Formats quiz answers and merges multi-part answers.
 *
 * Answer storage keys: [ANSWER_KEY] (single), [UNREAD_FILES_KEY], [WHICH_ENTRY_KEY], [READINGS_KEY].
 */
public object AnswerFormatter {

    public const val ANSWER_KEY: String = "ANSWER"

    public const val UNREAD_FILES_KEY: String = "unread_files"

    public const val WHICH_ENTRY_KEY: String = "which_entry"

    public const val READINGS_KEY: String = "readings"

    private const val SECTION_SEPARATOR = "\n\n"

    /** Joins two answer sections, each trimmed, with a blank line between them. */
    public fun joinSections(existing: String, addition: String): String =
        existing.trim() + SECTION_SEPARATOR + addition.trim()

    /**
     * The last section of an accumulated multi-part answer, trimmed.
     */
    public fun lastSection(text: String): String =
        text.substringAfterLast(SECTION_SEPARATOR).trim()

    /**
     * Builds the readable summary of the answered questions as `question: answer` lines.
     * Returns null when nothing usable was answered.
     */
    public fun buildAnswerSummary(
        questions: List<QuizQuestionDto>,
        answers: Map<String, String>,
    ): String? {
        // Unanswered, blank and leave-gaps answers are dropped, so the summary lists only
        // questions with real content.
        val pairs = questions.mapNotNull { question ->
            val raw = answers[question.id]?.trim()
            if (raw.isNullOrEmpty() || raw == PersonalDetailsOptions.LEAVE_GAPS_TEXT) return@mapNotNull null
            // Matching uses answerValue, so an option stored by value shows its label; an answer
            // with no matching option is shown as typed.
            val option = question.options.find { it.answerValue == raw }
            question to (option?.label ?: raw)
        }
        if (pairs.isEmpty()) return null
        // A lone question answered alone yields the bare answer, with no "question:" prefix.
        if (pairs.size == 1 && questions.size == 1) return pairs.single().second
        // Each question text may hold several sections; only its last one is used as the line's
        // heading.
        return pairs.joinToString("\n") { (question, answer) ->
            "${lastSection(question.text)}: $answer"
        }
    }
}
