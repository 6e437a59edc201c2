/*
 * Returns the tertiary color from the MaterialTheme scheme active where it runs.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val TertiaryColorGetter: @Composable () -> Color = { MaterialTheme.colorScheme.tertiary }
