/*
 * Pairs a Color with a Modifier in one immutable value that compares by value.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Immutable
data class GlassContainer(val color: Color, val modifier: Modifier)
