/*
 * Packs scope, offset, direction and animatable into an object usable as a () -> Unit callback,
 * and hands them by name to cancel whenever it is invoked.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only the four values cancel takes; the answer flags, choices and haptic feedback are not
 * captured.
 */
internal class CLAClosure2(
    private val scope: CoroutineScope,
    private val offset: MutableState<Offset>,
    private val direction: MutableState<NavigationDirection>,
    private val animatable: Animatable<Offset, AnimationVector2D>,
) : () -> Unit {
    override fun invoke() =
        cancel(
            scope = scope,
            offset = offset,
            direction = direction,
            animatable = animatable,
        )
}
