/*
 * Holds the nine values release takes and exposes them as a () -> Unit, so a caller can run
 * release with no arguments of its own. Each call passes the same captured values again.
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
 * The Booleans are copied once at construction, whereas the MutableState and State holders are
 * shared, so release sees their current contents on every call.
 */
internal class CLAClosure3(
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
