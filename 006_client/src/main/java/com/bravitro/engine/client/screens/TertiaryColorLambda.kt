/*
 * Exposes the current MaterialTheme tertiary color as a composable lambda, evaluated at each call
 * rather than stored.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val tertiaryColorLambda: @Composable () -> Color = { MaterialTheme.colorScheme.tertiary }
