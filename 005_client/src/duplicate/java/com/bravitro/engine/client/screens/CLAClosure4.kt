/*
 * Captures scope, offset, direction and animatable and replays them into cancel on each
 * invocation, letting the call be stored as a () -> Unit.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class CLAClosure4(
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
