package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The queue into which first-run prompts report their "would-show" answers; null where none is
 * provided, in which case [firstRunPromptAllowed] simply echoes the raw answer.
 */
val LocalFirstRunState: ProvidableCompositionLocal<FirstRunState?> =
    staticCompositionLocalOf { null }

/**
 * Reports [prompt]'s [wouldShow] answer into the [LocalFirstRunState] queue while composed and
 * clears it when leaving composition. Returns true only when the prompt would show and is the
 * queue's current prompt, so at most one first-run prompt surfaces at a time.
 */
@Composable
internal fun firstRunPromptAllowed(prompt: FirstRunPrompt, wouldShow: Boolean?): Boolean {
    // With no queue there is no ordering, and a null answer counts as not showing.
    val state = LocalFirstRunState.current ?: return wouldShow == true
    // The answer is reported after composition, so the first pass returns false. The report is
    // re-sent whenever wouldShow changes.
    LaunchedEffect(state, wouldShow) { state.setAnswer(prompt, wouldShow) }
    // Keyed only on state, so the answer is cleared on leaving composition, not on each answer
    // change.
    DisposableEffect(state) { onDispose { state.setAnswer(prompt, null) } }
    // Reading current, which is snapshot state, recomposes this caller when the queue picks a
    // prompt.
    return wouldShow == true && state.current == prompt
}

/**
 * Reports [kind]'s would-show answer into the [LocalFirstRunState] queue for a prompt that decides
 * its own showing (the age sheet): later prompts wait while it shows or has not answered (null).
 */
@Composable
fun ShowFirstRunPrompt(kind: FirstRunPrompt, shouldShow: Boolean?) {
    firstRunPromptAllowed(kind, shouldShow)
}
