/*
 * Holds one quiz section: its name, request, text and question cards.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.quiz.QuizQuestionDto

internal class QuizSection(val name: String, val request: String, val text: String, val cards: List<QuizQuestionDto>)
