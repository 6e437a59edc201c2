package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver

/**
 * One quiz [question] on its own card: its text over its answers (series formats under their names,
 * SeriesJobList.localizeOptions); a pick (or an own answer) is held by the card.
 */
@Composable
fun QuizQuestionCard(question: QuizQuestionDto, modifier: Modifier = Modifier) {
    val strings = LocalStringResolver.current
    val shown = remember(question, strings) { question.copy(options = SeriesJobList.localizeOptions(question.options, strings)) }
    var selected by remember(question.id) { mutableStateOf<String?>(null) }
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(LocalSpacing.current.cardPadding), verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.gap)) {
            QuizQuestionText(shown)
            QuizAnswerList(0, shown, selected, onChoose = { selected = it }, onOwnAnswer = { selected = it })
        }
    }
}
