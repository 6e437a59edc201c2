/*
 * Holds a problem as structured parts, with every field defaulted to empty so partial data still
 * deserializes. asText renders it as one plain-text prompt, emitting blocks in a fixed order,
 * separating them with blank lines and skipping blank or empty parts.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ProblemView(
    val title: String = "",
    val statement: String = "",
    val inputs: List<String> = emptyList(),
    val outputs: List<String> = emptyList(),
    val constraints: List<String> = emptyList(),
    val examples: List<ProblemExample> = emptyList(),
    val options: List<String> = emptyList(),
    val code: String = "",
    val codeLanguage: String = "",
    val ask: String = "",
    val answerForm: ProblemAnswerForm = ProblemAnswerForm.CODE,
    val notes: List<String> = emptyList(),
) {
    /**
     * Title, inputs, outputs, constraints and notes are not checked, so a view holding only a
     * title still counts as empty.
     */
    val isEmpty: Boolean
        get() = statement.isBlank() &&
            ask.isBlank() &&
            examples.isEmpty() &&
            code.isBlank() &&
            options.isEmpty()

    /**
     * Each later block begins with a blank line, so the final trim removes the leading one when
     * ask, title and statement are all blank.
     */
    fun asText(): String = buildString {
        // distinct drops exact repeats, so an ask equal to the title is printed once.
        listOf(ask, title, statement)
            .filter(String::isNotBlank)
            .distinct()
            .joinToString("\n\n")
            .also { append(it) }

        appendBlock(INPUT_HEADING, inputs)
        appendBlock(OUTPUT_HEADING, outputs)
        appendBlock(CONSTRAINTS_HEADING, constraints)
        // Examples are numbered from 1, and an example whose three parts are all blank still
        // produces its heading.
        examples.forEachIndexed { index, example ->
            append("\n\n")
            append(exampleHeading(index))
            if (example.input.isNotBlank()) append("\nInput: ").append(example.input)
            if (example.output.isNotBlank()) append("\nOutput: ").append(example.output)
            if (example.explanation.isNotBlank()) append('\n').append(example.explanation)
        }
        appendBlock(OPTIONS_HEADING, options)
        if (code.isNotBlank()) {
            append("\n\n").append(codeHeading(codeLanguage)).append('\n').append(code)
        }
        notes.forEach { note -> append("\n\n").append(note) }
    }.trim()

    private fun StringBuilder.appendBlock(
        heading: String,
        values: List<String>,
    ) {
        // An empty list emits nothing, not even its heading.
        if (values.isEmpty()) return
        append("\n\n").append(heading)
        values.forEach { append("\n- ").append(it) }
    }

    companion object {
        const val INPUT_HEADING = "Input:"
        const val OUTPUT_HEADING = "Output:"
        const val CONSTRAINTS_HEADING = "Constraints:"
        const val OPTIONS_HEADING = "Options:"
        const val SCREEN_HEADING = "Text of the whole screen:"

        fun exampleHeading(index: Int): String = "Example ${index + 1}:"

        /**
         * For example, "kotlin" gives "Code on screen (kotlin):".
         */
        fun codeHeading(language: String): String =
            if (language.isBlank()) "Code on screen:" else "Code on screen ($language):"
    }
}
