/*
 * Provides a composable lambda that reads the primary color from the MaterialTheme in effect where
 * it is called.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val primaryColorLambdaOne: @Composable () -> Color = { MaterialTheme.colorScheme.primary }
