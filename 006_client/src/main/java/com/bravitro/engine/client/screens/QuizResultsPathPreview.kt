package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

/** Empty composable content used by the all-files screen. */
val QuizResultsPathPreview = @Composable {
}
