package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.session.EnumNameSerializer

/**
 * Tolerant [kotlinx.serialization.KSerializer] for [GoalState] that maps
 * unrecognized wire values to [GoalState.UNKNOWN] instead of throwing.
 */
object GoalStateAdapter : EnumNameSerializer<GoalState>(
    serialName = "com.bravitro.engine.api.workflow.GoalState",
    variants = GoalState.entries,
    fallback = GoalState.UNKNOWN,
)
