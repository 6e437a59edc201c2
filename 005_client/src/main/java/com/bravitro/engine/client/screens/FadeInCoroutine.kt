/*
 * A suspending function object over a CoroutineScope that animates the shared Animatable up to 1f.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FadeInCoroutine(private val animatable: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends for the 180 ms tween from the current value to 1f.
        animatable.animateTo(1f, tween(180))
    }
}
