package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

/**
 * Composable slot lambdas used by QuizQuestionForms.kt.
 */
internal object QuizQuestionFormsLambdas {
    /**
     * Passed where a composable slot is required but nothing should be drawn.
     */
    val placeholderContent: @Composable () -> Unit = {
        // Intentionally renders nothing.
    }
}
