/*
 * Stores a scope, the offset and direction states, and the animatable, and hands all four to
 * cancel whenever it is invoked as a no-argument callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class CardSnapBackActionOne(
    private val scope: CoroutineScope,
    private val offset: MutableState<Offset>,
    private val direction: MutableState<EdgeSide?>,
    private val animatable: Animatable<Offset, AnimationVector2D>
) : () -> Unit {
    /**
     * Each call reruns cancel with the same captured objects.
     */
    override fun invoke() = cancel(scope, offset, direction, animatable)
}
