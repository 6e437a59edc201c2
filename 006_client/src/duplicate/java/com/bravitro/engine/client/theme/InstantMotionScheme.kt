package com.bravitro.engine.client.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.material3.MotionScheme

/**
 * A Material 3 [MotionScheme] whose every spec is [snap], so motion driven by it completes
 * instantly.
 */
private object InstantMotionScheme : MotionScheme {
    /**
     * snap() jumps straight to the target value. With every spatial and effects spec overridden,
     * no motion keeps the default Material timing.
     */
    override fun <T> defaultSpatialSpec(): FiniteAnimationSpec<T> = snap()

    override fun <T> fastSpatialSpec(): FiniteAnimationSpec<T> = snap()

    override fun <T> slowSpatialSpec(): FiniteAnimationSpec<T> = snap()

    override fun <T> defaultEffectsSpec(): FiniteAnimationSpec<T> = snap()

    override fun <T> fastEffectsSpec(): FiniteAnimationSpec<T> = snap()

    override fun <T> slowEffectsSpec(): FiniteAnimationSpec<T> = snap()
}
