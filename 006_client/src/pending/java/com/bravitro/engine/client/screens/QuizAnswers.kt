package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.quiz.AnswerCodec
import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.quiz.QuizStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * An explicit importance wins over the required flag. The flag is read only when importance is
 * null.
 */
public fun isRequired(dto: QuizQuestionDto): Boolean {
    val importance = dto.importance
    return if (importance != null) {
        importance == QuestionImportance.REQUIRED
    } else {
        dto.required
    }
}

public fun needsFreeTextAnswer(dto: QuizQuestionDto): Boolean =
    isSeriesFormat(dto) ||
        dto.allowsOwnAnswer ||
        dto.freeText ||
        dto.options.isEmpty() ||
        dto.importance == null

public fun isSeriesFormat(dto: QuizQuestionDto): Boolean = dto.id == "series-format"

public fun ownAnswerLabel(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): String =
    if (isSeriesFormat(dto)) {
        localizer.resolve(UiString.SERIES_FORMAT_CUSTOM)
    } else {
        localizer.resolve(UiString.QUIZ_OWN_ANSWER)
    }

public fun seriesFormatDescription(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): String =
    if (isSeriesFormat(dto)) {
        localizer.resolve(UiString.SERIES_FORMAT_CUSTOM_DESC)
    } else {
        ""
    }

/** Only the “leave gaps” row, not an ordinary free-text question. */
public fun isLeaveGapsOnly(dto: QuizQuestionDto): Boolean =
    dto.freeText &&
        !dto.required &&
        dto.options.singleOrNull()?.answerValue == QuizStrings.leaveGapsOption().answerValue

public fun visibleOptions(
    dto: QuizQuestionDto,
    localizer: StringResolver,
): List<QuizOptionDto> {
    // A free-text question with no importance shows only the localized leave-gaps row, whatever
    // options it carries.
    if (dto.freeText && dto.importance == null) {
        return listOf(
            QuizStrings.leaveGapsOption().copy(
                label = localizer.resolve(UiString.QUIZ_LEAVE_GAPS),
                description = "",
            ),
        )
    }
    // A description that only repeats the answer value is blanked.
    val base =
        dto.options.map { option ->
            if (option.description == option.answerValue) option.copy(description = "") else option
        }
    // The CUSTOM series format is left out of the selectable options.
    return if (isSeriesFormat(dto)) {
        SeriesJobList.localizeOptions(base, localizer)
            .filterNot { it.answerValue == SeriesFormat.CUSTOM.id }
    } else {
        base
    }
}

/**
 * Indexes 0 to 25 give A to Z. Anything else falls back to a 1-based number, so 26 gives "27" and
 * -1 gives "0".
 */
public fun optionLetter(i: Int): String =
    if (i < 0 || i >= 26) {
        (i + 1).toString()
    } else {
        ('A' + i).toString()
    }

public fun describeAnswer(
    dto: QuizQuestionDto,
    answer: String,
    localizer: StringResolver,
): String {
    if (answer == "Leave gaps for me to fill; do not invent personal details." || (answer.isBlank() && isLeaveGapsOnly(dto))) {
        return localizer.resolve(UiString.QUIZ_LEAVE_GAPS)
    }
    val options =
        if (isSeriesFormat(dto)) {
            SeriesJobList.localizeOptions(dto.options, localizer)
        } else {
            dto.options
        }
    val parts = AnswerCodec.splitAnswer(answer)
    // Parts are labelled one by one if the question is multi-select, or if the split gives several
    // parts and at least one matches an option. Otherwise the whole text is looked up, so free
    // text that happens to split stays whole.
    val multiple = dto.multiSelect || (parts.size > 1 && parts.any { part -> options.any { it.answerValue == part } })

    return if (multiple && parts.size > 1) {
        parts.joinToString(", ") { lookupLabel(options, it) }
    } else {
        lookupLabel(options, answer)
    }
}

private fun lookupLabel(
    list: List<QuizOptionDto>,
    value: String,
): String = findOptionLabel(list, value)

private fun findOptionLabel(
    list: List<QuizOptionDto>,
    value: String,
): String {
    val dto = list.find { it.answerValue == value }
    // A value with no matching option, such as an own answer, is shown exactly as stored.
    return dto?.label ?: value
}
