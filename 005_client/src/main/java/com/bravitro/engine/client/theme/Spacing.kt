/*
 * Holds the whole spacing scale as one immutable value whose constructor takes every step
 * explicitly; only the companion's defaults() supplies numbers. The alias getters and functions
 * add no state: each returns one constructor field, so changing a primary step moves every alias
 * pointing at it. Several primaries share a value (tight and extraSmall are both 4 dp,
 * rowMinHeight and minTouchTarget both 48 dp) yet stay separate fields, so either can change
 * alone. AppDimens is a typealias, so it is this same type under another name.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale read through LocalSpacing: gaps between items, paddings of screens, rows, cards and
 * popovers, and the few fixed heights and sizes rows and badges use. [defaults] holds the 4 dp grid.
 */
@Immutable
data class Spacing(
    val hairline: Dp,
    val tiny: Dp,
    val extraSmall: Dp,
    val tight: Dp,
    val small: Dp,
    val medium: Dp,
    val large: Dp,
    val gap: Dp,
    val inlineGap: Dp,
    val textGap: Dp,
    val itemGap: Dp,
    val chipGap: Dp,
    val stackGap: Dp,
    val rowGap: Dp,
    val trailingGap: Dp,
    val verticalGap: Dp,
    val sectionGap: Dp,
    val sectionTop: Dp,
    val sectionPadding: Dp,
    val screenPadding: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val outerPadding: Dp,
    val innerPadding: Dp,
    val textEdge: Dp,
    val cardPadding: Dp,
    val cardHorizontal: Dp,
    val cardVertical: Dp,
    val cardBottom: Dp,
    val rowPadding: Dp,
    val rowVertical: Dp,
    val popoverPaddingH: Dp,
    val popoverPaddingV: Dp,
    val headerTop: Dp,
    val headerVertical: Dp,
    val sheetBottom: Dp,
    val streamingBottom: Dp,
    val bottomOffset: Dp,
    val titleStartPadding: Dp,
    val rowMinHeight: Dp,
    val minTouchTarget: Dp,
    val iconLarge: Dp,
    val badgeSize: Dp,
    val badgeSizeCompact: Dp,
    val dotSize: Dp,
) {
    // Second names callers read for the same steps.
    val spacingHairline: Dp get() = hairline
    /**
     * Reads tiny (2 dp by default), one step under spacingXSmall.
     */
    val spacingXXSmall: Dp get() = tiny
    val spacingXSmall: Dp get() = extraSmall
    /**
     * Same field as spacingXSmall; both names return extraSmall.
     */
    val spacingExtraSmall: Dp get() = extraSmall
    /**
     * Regular maps to medium (12 dp by default), not to small.
     */
    val spacingRegular: Dp get() = medium
    val spacingLarge: Dp get() = large
    val itemSpacing: Dp get() = itemGap
    /**
     * listSpacing and itemSpacing both return itemGap, so changing itemGap moves both.
     */
    val listSpacing: Dp get() = itemGap
    val screenHorizontal: Dp get() = screenPadding
    val inset: Dp get() = horizontalPadding
    val horizontalInset: Dp get() = horizontalPadding
    val headerInset: Dp get() = horizontalPadding
    val rowHorizontalPadding: Dp get() = rowPadding
    val rowVerticalPadding: Dp get() = rowVertical
    val minRowHeight: Dp get() = rowMinHeight
    val minHeight: Dp get() = rowMinHeight
    val columnGap: Dp get() = stackGap
    /**
     * Reads the general medium step rather than a padding field, so it follows spacingRegular.
     */
    val labelPaddingHorizontal: Dp get() = medium
    val spacing: Dp get() = gap
    val smallSpacing: Dp get() = tight
    val innerSpacing: Dp get() = small
    val sheetPadding: Dp get() = horizontalPadding
    val horizontal: Dp get() = horizontalPadding
    val vertical: Dp get() = verticalPadding
    val stack: Dp get() = stackGap
    /**
     * Returns small (8 dp by default), unrelated to sheetBottom or cardBottom.
     */
    val bottomPadding: Dp get() = small
    val cardPaddingHorizontal: Dp get() = cardHorizontal
    val cardPaddingVertical: Dp get() = cardVertical
    val detailGap: Dp get() = small
    // The paywall's names (SubscriptionPaywall), read both as values and as calls.
    val sectionSpacing: Dp get() = sectionGap
    val rowSpacing: Dp get() = rowGap
    val columnSpacing: Dp get() = stackGap
    /**
     * extraSmall, 4 dp by default, which is a quarter of the 16 dp large step.
     */
    val quarterSpacing: Dp get() = extraSmall
    val subscriptionPlanHorizontalPadding: Dp get() = cardHorizontal
    val subscriptionPlanVerticalPadding: Dp get() = cardVertical
    val subscriptionPlanContent: Dp get() = medium
    /**
     * Kotlin allows a property and a function of the same name, so the calls below sit beside
     * same-named properties; each returns the same field as its property.
     */
    fun pagePadding(): Dp = screenPadding
    fun sectionSpacing(): Dp = sectionGap
    fun itemSpacing(): Dp = itemGap
    fun rowSpacing(): Dp = rowGap
    fun spacing(): Dp = gap
    fun horizontalPadding(): Dp = horizontalPadding
    /**
     * Another name for extraSmall, alongside spacingXSmall, spacingExtraSmall and quarterSpacing.
     */
    val microSpacing: Dp get() = extraSmall

    /**
     * Each getter here builds a fresh defaults() on every read, so it ignores whatever Spacing the
     * current scheme provides.
     */
    companion object {
        // The default small / medium / large steps, for callers that read them without a scheme
        // (DisclosureIcon).
        val small: Dp get() = defaults().small
        val medium: Dp get() = defaults().medium
        val large: Dp get() = defaults().large

        /** The default scale, on a 4 dp grid. */
        fun defaults(): Spacing = Spacing(
            hairline = 1.dp, tiny = 2.dp, extraSmall = 4.dp, tight = 4.dp, small = 8.dp, medium = 12.dp, large = 16.dp,
            gap = 8.dp, inlineGap = 4.dp, textGap = 4.dp, itemGap = 8.dp, chipGap = 8.dp, stackGap = 8.dp, rowGap = 8.dp,
            trailingGap = 8.dp, verticalGap = 8.dp, sectionGap = 24.dp, sectionTop = 24.dp, sectionPadding = 16.dp,
            screenPadding = 16.dp, horizontalPadding = 16.dp, verticalPadding = 12.dp, outerPadding = 16.dp,
            innerPadding = 12.dp, textEdge = 16.dp, cardPadding = 16.dp, cardHorizontal = 16.dp, cardVertical = 12.dp,
            cardBottom = 16.dp, rowPadding = 16.dp, rowVertical = 12.dp, popoverPaddingH = 16.dp, popoverPaddingV = 12.dp,
            headerTop = 24.dp, headerVertical = 16.dp, sheetBottom = 24.dp, streamingBottom = 24.dp, bottomOffset = 16.dp,
            titleStartPadding = 16.dp, rowMinHeight = 48.dp, minTouchTarget = 48.dp, iconLarge = 24.dp, badgeSize = 20.dp,
            badgeSizeCompact = 16.dp, dotSize = 8.dp,
        )
    }
}

/** The spacing scale under the name the paywall reads it by. */
typealias AppDimens = Spacing
