/*
 * Acts as a () -> Unit that forwards its four stored values, in order, to cancel on every
 * invocation.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class CardSnapBackActionTwo(
    private val scope: CoroutineScope,
    private val offset: MutableState<Offset>,
    private val direction: MutableState<EdgeSide?>,
    private val animatable: Animatable<Offset, AnimationVector2D>
) : () -> Unit {
    /**
     * The result is whatever cancel returns.
     */
    override fun invoke() = cancel(scope, offset, direction, animatable)
}
