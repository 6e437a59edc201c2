/*
 * Wraps the state a quiz card's release handling needs in an object callable as a plain
 * no-argument function, so it can be passed wherever a () -> Unit callback is expected. Each
 * invocation forwards every captured value, unchanged and by name, to release.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

/**
 * Everything is fixed at construction, so takingAnswers and enabled are values copied at that
 * moment and later changes are not seen, while the state holders give release whatever they hold
 * when it runs.
 */
internal class CLAClosure(
    private val scope: CoroutineScope,
    private val offset: MutableState<Offset>,
    private val takingAnswers: Boolean,
    private val choices: State<List<QuizCard>>,
    private val direction: MutableState<NavigationDirection>,
    private val animatable: Animatable<Offset, AnimationVector2D>,
    private val flag: MutableState<Boolean>,
    private val haptic: HapticFeedback,
    private val enabled: Boolean,
) : () -> Unit {
    override fun invoke() =
        release(
            scope = scope,
            offset = offset,
            takingAnswers = takingAnswers,
            choices = choices,
            direction = direction,
            animatable = animatable,
            flag = flag,
            haptic = haptic,
            enabled = enabled,
        )
}
