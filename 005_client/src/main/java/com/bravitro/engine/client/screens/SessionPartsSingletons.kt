/*
 * Holds one empty composable lambda, built once, and returns that same instance from its getter.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

internal object SessionPartsSingletons {
    private val sessionPartsLambda: @Composable () -> Unit = @Composable {
    }
    fun getSessionPartsLambda(): @Composable () -> Unit = sessionPartsLambda
}
