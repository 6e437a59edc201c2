/*
 * Turns a quiz question's fields into the decisions and text the quiz screen needs: whether an
 * answer is required or missing, whether free text is allowed, which options to show, which option
 * starts selected, and what label to show for an answer. isMissingAnswer builds on
 * isRequiredQuestion, and answerLabel uses isLeaveGapsQuestion to catch a blank leave-gaps answer.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.PersonalDetailsOptions
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * A non-null importance decides alone, so importance OPTIONAL with required = true gives false;
 * only a null importance falls back to the required flag.
 */
internal fun isRequiredQuestion(dto: QuizQuestionDto): Boolean =
    dto.importance?.let { it == QuestionImportance.REQUIRED } ?: dto.required

/**
 * A required question with no entry, an empty string or only spaces such as "  " counts as
 * missing; optional questions never do.
 */
internal fun isMissingAnswer(dto: QuizQuestionDto, answers: Map<String, String>): Boolean =
    isRequiredQuestion(dto) && answers[dto.id].isNullOrBlank()

/**
 * Any one condition is enough, so a question with a null importance always accepts its own answer,
 * whatever its options.
 */
internal fun allowsFreeAnswer(dto: QuizQuestionDto): Boolean =
    dto.allowsOwnAnswer || dto.freeText || dto.options.isEmpty() || dto.importance == null

/**
 * Needs exactly one option; with zero or two options singleOrNull gives null and the result is
 * false.
 */
internal fun isLeaveGapsQuestion(dto: QuizQuestionDto): Boolean =
    dto.freeText &&
        !dto.required &&
        dto.options.singleOrNull()?.answerValue == PersonalDetailsOptions.leaveGapsOption.answerValue

internal fun optionsForDisplay(dto: QuizQuestionDto, resolver: StringResolver): List<QuizOptionDto> =
    if (dto.freeText && dto.importance == null) {
        // Free-text questions without importance show only the leave-gaps option, its value
        // cleared so the answer is its label.
        listOf(
            PersonalDetailsOptions.leaveGapsOption.copy(
                description = resolver.resolve(UiText.QUIZ_LEAVE_GAPS),
                value = "",
            ),
        )
    } else {
        dto.options.map { option ->
            if (option.description == option.answerValue) {
                // When the shown text equals the value, the value is cleared, so selecting it
                // answers with the label.
                option.copy(value = "")
            } else {
                option
            }
        }
    }

/**
 * Gives null for a null or blank defaultAnswer, or when no option's answerValue matches; with
 * duplicates the first match wins.
 */
internal fun findDefaultOption(dto: QuizQuestionDto, options: List<QuizOptionDto>): QuizOptionDto? {
    val def = dto.defaultAnswer?.takeIf { it.isNotBlank() } ?: return null
    return options.firstOrNull { it.answerValue == def }
}

// Letters A–Z for the first 26 options, 1-based numbers after that.
internal fun toOptionLabel(index: Int): String =
    if (index in 0 until 26) {
        'A'.plus(index).toString()
    } else {
        (index + 1).toString()
    }

/**
 * A blank answer counts as leave-gaps only for a question that passes isLeaveGapsQuestion;
 * otherwise a blank answer reaches the option lookup below.
 */
internal fun answerLabel(
    dto: QuizQuestionDto,
    answer: String,
    resolver: StringResolver,
): String =
    if (answer == "Leave gaps for me to fill; do not invent personal details." ||
        (answer.isBlank() && isLeaveGapsQuestion(dto))
    ) {
        resolver.resolve(UiText.QUIZ_LEAVE_GAPS)
    } else {
        // Falls back to the raw answer when no option's answerValue matches, e.g. a typed own
        // answer.
        dto.options.firstOrNull { it.answerValue == answer }?.label ?: answer
    }
