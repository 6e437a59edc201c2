package com.bravitro.engine.api.quiz

/**
 * Remove options that share the same [QuizOptionDto.answerValue] (case-insensitive, trimmed),
 * keeping the first occurrence.
 */
fun List<QuizOptionDto>.distinctByAnswerValue(): List<QuizOptionDto> {
    val seen = mutableSetOf<String>()
    val out = mutableListOf<QuizOptionDto>()
    for (option in this) {
        val key = option.answerValue.trim().lowercase()
        // add returns false for a repeated key, so " Yes" after "yes" is dropped and order kept.
        if (seen.add(key)) out.add(option)
    }
    return out
}
