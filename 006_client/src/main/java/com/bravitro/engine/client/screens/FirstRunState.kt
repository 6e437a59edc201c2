package com.bravitro.engine.client.screens

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Queue enforcing "at most one first-run prompt at a time". Prompts report their "would-show"
 * answers into it; [current] is the single prompt allowed to show.
 */
@Stable
class FirstRunState {
    private val answers = mutableStateMapOf<FirstRunPrompt, Boolean>()

    /** The prompt currently being shown, or null. */
    var current: FirstRunPrompt? by mutableStateOf(null)
        private set

    /**
     * Record a prompt's latest "would-show" answer; null clears it.
     * If nothing is being shown yet, prompts are scanned in [FirstRunPrompt] declaration order
     * (age → memory → import → themes): the first one that would show becomes current, and the scan
     * stops at a prompt that has not answered yet.
     */
    fun setAnswer(prompt: FirstRunPrompt, shows: Boolean?) {
        if (shows == null) answers.remove(prompt) else answers[prompt] = shows
        // Once set, current never changes: later answers, even the current prompt's own false or
        // cleared answer, cannot replace it.
        if (current != null) return
        for (entry in FirstRunPrompt.entries) {
            when (answers[entry]) {
                true -> {
                    current = entry
                    return
                }
                false -> {}
                // An unanswered earlier prompt blocks later ones. If age has not answered and
                // memory answers true, nothing shows until age answers false.
                null -> return
            }
        }
    }
}
