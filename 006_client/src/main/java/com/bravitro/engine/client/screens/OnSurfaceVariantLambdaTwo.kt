/*
 * Provides a composable lambda returning MaterialTheme's onSurfaceVariant color, so each call
 * reflects the theme then in effect.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val onSurfaceVariantLambdaTwo: @Composable () -> Color = { MaterialTheme.colorScheme.onSurfaceVariant }
