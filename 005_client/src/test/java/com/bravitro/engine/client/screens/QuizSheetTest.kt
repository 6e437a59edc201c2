/*
 * Tests the quiz sheet's step functions, namely start, takeBack, back and the swipe-card drag-end
 * actions, by passing them plain Compose state holders rather than drawing the sheet. One scene
 * test covers the card's screen-reader actions. The fields form a shared starting position: on
 * question 1 of 2, with the furthest step at 2, name answered Mine and listed as skipped, its
 * own-answer field open, and one undo entry. Each test mutates that position and asserts on the
 * same holders afterwards. JUnit runs each test on a fresh instance by default.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The steps of the one-question-at-a-time quiz (QuizSheet): send, back and take-back. */
class QuizSheetTest {
    /**
     * A keyboard controller that does nothing, so steps that show or hide the keyboard run without
     * a window.
     */
    private val keyboard = object : SoftwareKeyboardController {
        override fun show() {}
        override fun hide() {}
    }
    /**
     * tone keeps the constructor's default for required, and the first test shows start treats it
     * as required. name is optional and takes a typed answer.
     */
    private val questions = listOf(
        QuizQuestionDto("tone", "Which tone?", listOf(QuizOptionDto("Firm"), QuizOptionDto("Soft"))),
        QuizQuestionDto("name", "Whose name?", required = false, allowsOwnAnswer = true, options = listOf(QuizOptionDto("Mine"))),
    )
    private val answers = mutableStateOf(mapOf("name" to "Mine"))
    private val index = mutableIntStateOf(1)
    private val furthest = mutableIntStateOf(2)
    private val ownAnswerOpen = mutableStateOf(true)
    private val sent = mutableStateOf(false)
    /**
     * The undo entry holds the step index, the question id, the earlier answer and the answer then
     * given. The takeBack tests bear out that order.
     */
    private val history = mutableStateOf<QuizUndo?>(QuizUndo(1, "name", null, "Mine"))
    private val skipped = mutableStateOf(listOf("name"))

    @Test
    fun startGoesToTheFirstRequiredQuestionWithoutAnAnswerAndSendsOnlyWhenNoneLacksOne() {
        val sends = mutableListOf<Map<String, String>>()
        // tone is required and unanswered, so start moves to index 0 and sends nothing.
        start(questions, answers, index, ownAnswerOpen, furthest, keyboard, { sends += it }, sent, history)
        assertEquals(0 to emptyList<Map<String, String>>(), index.intValue to sends)
        answers.value += "tone" to "Firm"
        start(questions, answers, index, ownAnswerOpen, furthest, keyboard, { sends += it }, sent, history)
        // With every required question answered, the whole answer map is sent once.
        assertEquals(listOf(mapOf("name" to "Mine", "tone" to "Firm")), sends)
        // A sent answer is no longer taken back.
        assertTrue(sent.value)
        assertNull(history.value)
    }

    @Test
    fun takingBackRestoresTheEarlierAnswerAndReopensATypedOne() {
        val told = mutableListOf<Pair<String, String>>()
        // Index 2 stands past the last of the two questions.
        index.intValue = 2
        // Jo is not one of name's options, so restoring it reopens the own-answer field. Index and
        // furthest both fall back to the undone step, 1, and the skip list and undo entry are
        // cleared.
        takeBack(questions, { id, answer -> told += id to answer }, answers, skipped, ownAnswerOpen, history, index, sent, furthest, QuizUndo(1, "name", "Jo", "Mine"))
        assertEquals(mapOf("name" to "Jo"), answers.value)
        assertEquals(listOf("name" to "Jo"), told)
        assertEquals(1 to 1, index.intValue to furthest.intValue)
        assertTrue(ownAnswerOpen.value && skipped.value.isEmpty() && history.value == null)
        // An undo whose earlier answer is null removes the answer and closes the own-answer field.
        // The callback is told an empty string.
        takeBack(questions, { id, answer -> told += id to answer }, answers, skipped, ownAnswerOpen, history, index, sent, furthest, QuizUndo(0, "tone", null, "Firm"))
        assertFalse("tone" in answers.value || ownAnswerOpen.value)
        assertEquals("tone" to "", told.last())
    }

    @Test
    fun takingBackARepickedEarlierStepKeepsTheLaterAnsweredStepsReached() {
        index.intValue = 1
        // Undoing a re-pick on step 0 goes back to 0, while furthest stays at 2 because name, a
        // later step, is still answered.
        takeBack(questions, { _, _ -> }, answers, skipped, ownAnswerOpen, history, index, sent, furthest, QuizUndo(0, "tone", "Firm", "Soft"))
        assertEquals(0 to 2, index.intValue to furthest.intValue)
    }

    @Test
    fun backOnTheFirstQuestionPutsTheSheetAway() {
        var away = false
        // From question 1, back steps to question 0 and leaves the sheet up.
        back(keyboard, { away = true }, true, 1, questions, index, ownAnswerOpen, furthest)
        assertEquals(0 to false, index.intValue to away)
        // Here back leaves the index at 0, closes the own-answer field and calls the dismiss
        // lambda.
        back(keyboard, { away = true }, false, 0, questions, index, ownAnswerOpen, furthest)
        assertTrue(away && index.intValue == 0 && !ownAnswerOpen.value)
    }

    @Test
    fun aReleasedSwipeCardFiresItsArmedChoiceAndOtherwiseSpringsBack() {
        var fired = 0
        // One choice on the End edge, whose action counts how often it fires.
        val choices = mutableStateOf(listOf(CardAction2(EdgeSide.End, "Skip", "", "Choose Skip", { fired++ })))
        val haptics = object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {}
        }
        // Each frame waits 4 ms and stamps the current nanoTime, so the animations advance in real
        // time inside runBlocking.
        val frames = object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = delay(4).let { onFrame(System.nanoTime()) }
        }
        val drag = mutableStateOf(Offset(300f, 10f))
        val armed = mutableStateOf<EdgeSide?>(null)
        // The shown offset starts away from zero, so the final check proves the card animated
        // back.
        val shown = Animatable(Offset(300f, 1.5f), Offset.VectorConverter)
        runBlocking(frames) {
            // Snapping back puts the drag offset back to zero.
            CardSnapBackActionOne(this, drag, armed, shown)()
            assertEquals(Offset.Zero, drag.value)
            // Past the threshold but not armed (answers not taken): the card springs back, nothing fires.
            drag.value = Offset(300f, 10f)
            CardDragEndActionOne(this, drag, false, choices, armed, shown, mutableStateOf(false), haptics, true)()
            drag.value = Offset(300f, 10f)
            armed.value = EdgeSide.End
            // With End armed, the drag end fires that edge's choice and resets both the drag and
            // the armed side.
            CardDragEndActionTwo(this, drag, false, choices, armed, shown, mutableStateOf(false), haptics, true)()
            assertEquals(Offset.Zero to null, drag.value to armed.value)
        }
        // fired is 1 and not 2, so the unarmed drag end fired nothing. shown has sprung back to
        // zero.
        assertEquals(1 to Offset.Zero, fired to shown.value)
    }

    @Test
    fun aSwipeCardOffersItsChoicesToAScreenReaderOnlyWhileItTakesAnswers() {
        var fired = 0
        val choices = listOf(CardAction2(EdgeSide.End, "Skip", "", "Choose Skip", { fired++ }))
        val takingAnswers = mutableStateOf(false)
        // takingAnswers is read during composition, so changing it recomposes the card on the next
        // render.
        val scene = ImageComposeScene(400, 600) { QuizSwipeCard(choices, takingAnswers = takingAnswers.value) {} }
        // firstNotNullOf throws if no semantics owner holds a node with the card's tag.
        fun actions() = scene.semanticsOwners.firstNotNullOf { it.unmergedRootSemanticsNode.find("engine.session.quiz_swipe_card") }
            .config.getOrNull(SemanticsActions.CustomActions).orEmpty()
        try {
            scene.render(0)
            // While the card takes no answers, every custom action it offers, if any, must leave
            // the counter at 0.
            actions().forEach { it.action() }
            assertEquals(0, fired)
            takingAnswers.value = true
            // Renders again so the card recomposes with takingAnswers set to true.
            scene.render(1)
            // single fails unless exactly one custom action is offered now.
            actions().single().action()
            assertEquals(1, fired)
        } finally {
            scene.close()
        }
    }
}
