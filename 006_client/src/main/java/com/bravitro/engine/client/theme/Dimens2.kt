/*
 * Collects fixed dimension constants in one object, so sizes are read by name instead of being
 * repeated as literals. Most entries are plain dp literals. Two entries reuse other values, so
 * they change when their source changes.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Dimens2 {
    val tileWidth: Dp = 88.dp
    val rowHeight: Dp = 48.dp
    val dialogWidth: Dp = 220.dp
    val buttonHeight: Dp = 48.dp
    val drawerWidth: Dp = 280.dp
    val sheetWidth: Dp = 200.dp
    val iconPadding: Dp = 20.dp
    val spacingLarge: Dp = 40.dp
    val menuWidth: Dp = 360.dp
    val tooltipWidth: Dp = 120.dp
    val tabletMinWidth: Dp = 280.dp
    val tabletPanelWidth: Dp = 360.dp
    val sectionSpacing: Dp = 40.dp
    val headerHeight: Dp = 52.dp
    val pillHeight: Dp = 10.dp
    /**
     * Aliases headerHeight, so gutter is 52.dp and changes whenever headerHeight changes.
     */
    val gutter: Dp = headerHeight
    val popoverWidth: Dp = 240.dp
    val bottomBarHeight: Dp = 56.dp
    val contentMaxWidth: Dp = 560.dp
    val listWidth: Dp = 300.dp
    val wideMaxWidth: Dp = 920.dp
    val maxWidthNarrow: Dp = 160.dp
    val thumbnailWidth: Dp = 96.dp
    val radiusSmall: Dp = 10.dp
    val minWidthMedium: Dp = 112.dp
    val cardWidth: Dp = 84.dp
    val screenMaxWidth: Dp = 1000.dp
    /**
     * Reads Breakpoints.widthMedium when this object initializes, so cornerRadius holds whatever
     * value that property has, not a literal.
     */
    val cornerRadius: Dp = Breakpoints.widthMedium
    val spacingMedium: Dp = 32.dp
    val chipHeight: Dp = 28.dp
    val iconGap: Dp = 20.dp
    val ringWidth: Dp = 2.dp
    val strokeWidth: Dp = 1.dp
    val pageWidth: Dp = 480.dp
    val borderWidth: Dp = 3.dp
    val badgeSize: Dp = 28.dp
    val hairline: Dp = 1.dp
    val spacingSmall: Dp = 8.dp
    val spacingTiny: Dp = 8.dp
    val smallIcon: Dp = 24.dp
    val outlineWidth: Dp = 1.dp
    val shadowElevation: Dp = 1.dp
    val dividerThickness: Dp = 1.dp
    val iconSize: Dp = 24.dp
    val spacingXSmall: Dp = 4.dp
    val thumbSize: Dp = 96.dp
    val spacingBase: Dp = 32.dp
    val panelWidthCompact: Dp = 280.dp
    val panelWidthWide: Dp = 360.dp
    /** The most a scrolling list inside a card may take before it scrolls. */
    val maxHeight: Dp = 320.dp

    /** The widest the composer's content gets (the content column's width). */
    val maxContentWidth: Dp get() = contentMaxWidth

    /** The gap between the composer's action bar and its field. */
    val gapSize: Dp get() = spacingXSmall
}
