package com.bravitro.engine.client.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.material3.MotionScheme

/**
 * A [MotionScheme] whose every Material3 motion spec is an instant [snap] — zero duration.
 *
 * Routing Material3's implicit animations through this makes them instant.
 */
internal object SnapMotionScheme : MotionScheme {
    /**
     * snap() has zero duration, so every spatial and effects spec jumps straight to its target
     * value and nothing in between is drawn.
     */
    override fun <T> defaultSpatialSpec(): FiniteAnimationSpec<T> = snap()
    override fun <T> fastSpatialSpec(): FiniteAnimationSpec<T> = snap()
    override fun <T> slowSpatialSpec(): FiniteAnimationSpec<T> = snap()
    override fun <T> defaultEffectsSpec(): FiniteAnimationSpec<T> = snap()
    override fun <T> fastEffectsSpec(): FiniteAnimationSpec<T> = snap()
    override fun <T> slowEffectsSpec(): FiniteAnimationSpec<T> = snap()
}
