package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

/** True from a font scale of 130 % (the reading size multiplies it), where pickers stack their options one per row. */
@Composable
fun isLargeTextLayout(): Boolean = LocalDensity.current.fontScale >= 1.3f
