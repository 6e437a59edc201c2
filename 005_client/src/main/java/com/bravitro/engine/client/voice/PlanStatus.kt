/*
 * Lists four plan states, declared in order from UNAVAILABLE to PLAN.
 */
package com.bravitro.engine.client.voice

public enum class PlanStatus {
    UNAVAILABLE,
    LIMIT_MINUTES,
    LIMIT_LATER,
    PLAN,
}
