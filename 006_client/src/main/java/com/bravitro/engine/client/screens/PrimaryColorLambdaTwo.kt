/*
 * Wraps MaterialTheme's primary color in a composable lambda, which must run inside composition to
 * read the theme.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val primaryColorLambdaTwo: @Composable () -> Color = { MaterialTheme.colorScheme.primary }
