/*
 * Returns the primary color of the MaterialTheme in effect where it runs.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val PrimaryColorGetter: @Composable () -> Color = { MaterialTheme.colorScheme.primary }
