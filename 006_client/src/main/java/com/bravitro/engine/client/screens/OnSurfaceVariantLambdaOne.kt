/*
 * Supplies the theme's onSurfaceVariant color through a composable lambda, resolved only when
 * invoked during composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val onSurfaceVariantLambdaOne: @Composable () -> Color = { MaterialTheme.colorScheme.onSurfaceVariant }
