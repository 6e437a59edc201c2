/*
 * Three typing states with labels; only RUNNING is unfinished, and only TYPED has typed set.
 */
package com.bravitro.engine.client.render

internal enum class TypingState(val label: String, val finished: Boolean, val typed: Boolean) {
    IDLE("idle", finished = true, typed = false),
    TYPED("typed", finished = true, typed = true),
    RUNNING("running", finished = false, typed = false),
    ;
}
