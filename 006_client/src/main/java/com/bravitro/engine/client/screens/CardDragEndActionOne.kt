/*
 * Holds the state a finished card drag needs and, when invoked, passes it unchanged and in the
 * same order to release, so it can serve as a no-argument callback. The two Booleans are fixed at
 * construction, while the MutableState and State fields are read whenever release reads them.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope

internal class CardDragEndActionOne(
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
     * Every call forwards the same captured objects, so invoking it twice hands release the same
     * state twice.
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
