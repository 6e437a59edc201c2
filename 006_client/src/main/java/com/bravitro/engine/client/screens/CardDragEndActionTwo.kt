/*
 * Stores the arguments release needs and forwards them, in declared order, each time it is invoked
 * as a plain () -> Unit. slideEnabled and revealStarted are copied when the object is built, so
 * later changes need a new instance to be seen.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

internal class CardDragEndActionTwo(
    private val scope: CoroutineScope,
    private val offset: MutableState<Offset>,
    private val slideEnabled: Boolean,
    private val cards: State<List<CardAction2>>,
    private val direction: MutableState<EdgeSide?>,
    private val animatable: Animatable<Offset, AnimationVector2D>,
    private val pinHeld: MutableState<Boolean>,
    private val haptics: HapticFeedback,
    private val revealStarted: Boolean
) : () -> Unit {
    /**
     * Nothing is computed here; all work and its result come from release.
     */
    override fun invoke() = release(
        scope,
        offset,
        slideEnabled,
        cards,
        direction,
        animatable,
        pinHeld,
        haptics,
        revealStarted
    )
}
