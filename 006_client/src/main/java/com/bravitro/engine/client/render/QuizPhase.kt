/*
 * Lists the quiz phases. Only RUNNING counts as unfinished, and only TYPED counts as typed.
 */
package com.bravitro.engine.client.render

/** A quiz phase with its id and whether it counts as finished and as typed. */
internal enum class QuizPhase(val id: String, val finished: Boolean, val typed: Boolean) {
    IDLE("idle", true, false),
    TYPED("typed", true, true),
    RUNNING("running", false, false),
}
