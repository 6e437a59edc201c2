/*
 * Reads the current theme's onSurfaceVariant color, so it must run inside a composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val OnSurfaceVariantColorGetter: @Composable () -> Color = { MaterialTheme.colorScheme.onSurfaceVariant }
