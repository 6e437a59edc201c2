package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shared layout dimensions for the client's surfaces: interaction heights, widths,
 * spacing, radii and strokes.
 */
public object LayoutDimens {
    /**
     * Toolbar and tab bar heights differ by 4dp; primaryBarHeight takes the toolbar value, so a
     * bar sized from it is 52dp, not 48dp.
     */
    public val toolbarHeight: Dp = 52.dp
    public val tabBarHeight: Dp = 48.dp
    /**
     * iconSize equals buttonHeight (24dp), so an icon fills the full height of a default inline
     * button with no vertical padding.
     */
    public val iconSize: Dp = 24.dp

    /** Persistent sidebar / Library panel width. */
    public val sidebarWidth: Dp = 280.dp

    /** Width of dense, compact surfaces (popovers, inspectors, compact side panes). */
    public val popoverWidth: Dp = 360.dp

    /** Primary control bar (toolbar / tab bar). Reuses [toolbarHeight]. */
    public val primaryBarHeight: Dp = toolbarHeight

    /** Horizontal inset for chrome, taken from [WindowWidths.Compact]. */
    public val contentInset: Dp = WindowWidths.Compact

    /** Default inline button / action-pill height. */
    public val buttonHeight: Dp = 24.dp

    /** Small uniform gap. */
    public val spacingSmall: Dp = 20.dp

    /** Medium uniform gap. */
    public val spacingMedium: Dp = 40.dp

    /** Card-grid cell width. */
    public val cardWidth: Dp = 160.dp

    /** Large padding/gap. */
    public val spacingLarge: Dp = 40.dp

    /** Side-panel / panel width. */
    public val panelWidth: Dp = 48.dp

    /** Separator stroke height. */
    public val separatorHeight: Dp = 1.dp

    /** Minimum tap-target size. */
    public val minTouchTarget: Dp = 88.dp

    /**
     * strokeWidth (3dp) differs from hairlineWidth and separatorHeight (both 1dp); choose by name,
     * since they are not interchangeable.
     */
    public val strokeWidth: Dp = 3.dp

    /**
     * Radii are not ascending: radiusSmall (32dp) is larger than radiusMedium (28dp), so do not
     * assume small < medium when picking one.
     */
    public val radiusSmall: Dp = 32.dp
    public val radiusMedium: Dp = 28.dp
    public val radiusLarge: Dp = 56.dp

    /**
     * borderWidth (8dp) is narrower than focusRingWidth (10dp), so a focus ring drawn over a
     * border covers it by 2dp.
     */
    public val borderWidth: Dp = 8.dp

    /** Focus-ring stroke for non-text chrome (buttons, pills). Distinct from [borderWidth]. */
    public val focusRingWidth: Dp = 10.dp

    /** Hairline stroke/divider thickness. */
    public val hairlineWidth: Dp = 1.dp

    /** Maximum rendered width of a self-contained auxiliary window. */
    public val windowMaxWidth: Dp = 560.dp

    /** Maximum rendered height of a self-contained auxiliary window. */
    public val windowMaxHeight: Dp = 920.dp

    /** Maximum screen width. */
    public val screenMaxWidth: Dp = 1000.dp

    /** Menu surface width. */
    public val menuWidth: Dp = 280.dp

    /** Menu surface max height. */
    public val menuMaxHeight: Dp = 360.dp

    /** Offset of a directional drop-shadow from its element. */
    public val shadowOffset: Dp = 8.dp

    /** The composer's attach button. */
    public val attachButtonSize: Dp = 48.dp

    /** Narrowest popover. */
    public val popoverMinWidth: Dp = 280.dp

    /** Slot a row's leading icon sits in, and the icon's size. */
    public val glyphSlotWidth: Dp = 40.dp
    public val glyphIconSize: Dp = 20.dp

    /** Widest attachment chip. */
    public val chipMaxWidth: Dp = 200.dp

    /** Side padding of the session composer. */
    public val sidePadding: Dp = 16.dp

    /** Bottom padding of the session composer. */
    public val bottomPadding: Dp = 8.dp

    /** Top padding of the composer's effort controls in a compact layout. */
    public val compactTopPadding: Dp = 4.dp
}
