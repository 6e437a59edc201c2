/*
 * Exposes a composable lambda for a session parts slot that emits nothing when composed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

internal object SessionPartsLambdas {
    val sessionPartsLambda: @Composable () -> Unit = { renderSessionParts() }

    // Intentionally empty content slot.
    @Composable
    private fun renderSessionParts() {
    }
}
