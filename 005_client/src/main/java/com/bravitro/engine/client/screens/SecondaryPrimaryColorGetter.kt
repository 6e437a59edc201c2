/*
 * Returns the MaterialTheme primary color, the same value PrimaryColorGetter yields.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val SecondaryPrimaryColorGetter: @Composable () -> Color = { MaterialTheme.colorScheme.primary }
