package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

/**
 * Goal state, serialized through [GoalStateAdapter].
 */
@Serializable(with = GoalStateAdapter::class)
enum class GoalState {
    /**
     * Only OFFERED and the three PAUSED states report offersToContinue; CONTINUING, MET and
     * UNKNOWN do not.
     */
    OFFERED,
    CONTINUING,
    MET,
    PAUSED_CEILING,
    PAUSED_ALLOWANCE,
    PAUSED,
    UNKNOWN;

    /** Whether the completing handout invites a heads-up to continue. */
    val offersToContinue: Boolean
        get() = this == OFFERED || this == PAUSED_CEILING || this == PAUSED_ALLOWANCE || this == PAUSED

    /**
     * The empty companion gives the enum a named static scope.
     */
    companion object
}
