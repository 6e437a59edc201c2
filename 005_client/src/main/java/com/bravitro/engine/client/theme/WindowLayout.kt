package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp

/** The window's width in dp. */
@Composable
private fun windowWidth(): Dp = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }

/** A phone-width window (below [WindowWidths.Small]): rows stack their text under their marks. */
@Composable
fun isStackedLayout(): Boolean = windowWidth() < WindowWidths.Small

/** A window below [WindowWidths.Compact]. */
@Composable
fun isCompactWidth(): Boolean = windowWidth() < WindowWidths.Compact

/** A window of at least [WindowWidths.Expanded]. */
@Composable
fun isWideLayout(): Boolean = windowWidth() >= WindowWidths.Expanded
