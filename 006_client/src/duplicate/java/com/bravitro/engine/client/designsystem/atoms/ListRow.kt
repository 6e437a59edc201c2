/*
 * Lays out a settings-style list row with a custom measure policy, then builds a tappable mark row
 * and a switch row on top of it. The main ListRow turns config and theme spacing into pixels and
 * tags each child with a RowSlot layoutId. A remembered MeasurePolicy finds those children through
 * measureSlot and picks one of two arrangements. On wide screens the description spans the full
 * width under a centred title row; otherwise title and description stack beside the icon. The two
 * placement helpers then position the measured placeables, with verticalOffset choosing where side
 * elements sit in the stacked case.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Constraints
import com.bravitro.engine.client.LocalLegacyConfig
import com.bravitro.engine.client.screens.browserToggleState
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.isWideScreen

/**
 * A list row laying out an optional leading icon, a title, an optional
 * description and an optional trailing slot.
 */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    trailing: @Composable (() -> Unit)? = null,
) {
    // Row spacing, padding and minimum height all come from this legacy config.
    val cfg = LocalLegacyConfig.current
    // Card rows use titleMedium for the title, other rows bodyLarge; the chosen style's line
    // height also drives the multi-line test during measurement.
    val titleStyle = if (standsForCard) {
        MaterialTheme.typography.titleMedium
    } else {
        MaterialTheme.typography.bodyLarge
    }

    // The wide flag switches measurement between the full-width description arrangement and the
    // stacked one, so it is also a remember key below.
    val wide = isWideScreen()
    val density = LocalDensity.current
    // Title line height in pixels: stacked text taller than two of these lines counts as
    // multi-line, and side elements then align to the first line.
    val titleLineHeight = with(density) { titleStyle.lineHeight.roundToPx() }

    // Convert Dp spacing metrics to pixels
    val iconGapPx = with(density) { Dimens.leading_gap.roundToPx() }
    val trailingGapPx = with(density) { cfg.trailingGap().roundToPx() }
    // Half the vertical padding, matching the padding on the Layout modifier; verticalOffset lets
    // side elements rise at most this far above the content top, so they stay within that padding.
    val multiLineTextPaddingPx = with(density) { (cfg.verticalPadding() / 2).roundToPx() }
    // Gap between the title row and the description, used only in the wide arrangement.
    val singleLineSpacingPx = with(density) { cfg.verticalGap().roundToPx() }

    // The policy is rebuilt only when one of these pixel values or the wide flag changes; any
    // further value read inside measure has to join these keys or the remembered policy keeps its
    // old copy.
    val layoutPolicy = remember(
        iconGapPx,
        trailingGapPx,
        wide,
        singleLineSpacingPx,
        titleLineHeight,
        multiLineTextPaddingPx
    ) {
        object : MeasurePolicy {
            /**
             * Children get loose constraints so each slot reports its natural size, and the row's
             * own minimum height is applied later through finalHeight. Leading and trailing are
             * measured first because their widths bound the text width.
             */
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Measure with loose constraints for flexibility
                val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)

                // Measure optional components
                val leadingPlaceable = measureSlot(RowSlot.Leading, measurables, looseConstraints)
                val trailingPlaceable = measureSlot(RowSlot.Trailing, measurables, looseConstraints)

                // Calculate available width for text content
                val leadingWidth = leadingPlaceable?.let { iconGapPx } ?: 0
                // Text starts at iconGapPx when an icon exists, not at icon width plus gap, so
                // Dimens.leading_gap has to span the icon and the space after it.
                val totalGapWidth = constraints.maxWidth - leadingWidth
                val trailingWidth = trailingPlaceable?.let { it.width + trailingGapPx } ?: 0
                // Width left for the title, clamped to zero. Example: maxWidth 360, leading gap 56
                // and a 52 px trailing slot with a 16 px gap give 360 - 56 - 68 = 236. The title
                // slot is always emitted, so its measure result is asserted non-null.
                val textAreaWidth = (totalGapWidth - trailingWidth).coerceAtLeast(0)

                // Measure text components
                val titlePlaceable = measureSlot(RowSlot.Title, measurables, looseConstraints.copy(maxWidth = textAreaWidth))!!
                // On wide screens the description is measured against the whole row width because
                // it is placed at x = 0 below the title row; otherwise it shares the title's
                // column width.
                val descPlaceable = measureSlot(
                    RowSlot.Description,
                    measurables,
                    looseConstraints.copy(maxWidth = if (wide) constraints.maxWidth else textAreaWidth)
                )

                // Measure side components for overall height calculation
                val sideComponents = listOfNotNull(leadingPlaceable, trailingPlaceable)
                // Tallest side element, or 0 when there is neither icon nor trailing slot.
                val maxSideHeight = sideComponents.maxOfOrNull { it.height } ?: 0

                return if (wide) {
                    // Title row with centered components; description spans the full width below it
                    val topSectionHeight = maxOf(titlePlaceable.height, maxSideHeight)
                    // The spacing is counted only when a description exists.
                    val bottomSectionHeight = descPlaceable?.let { singleLineSpacingPx + it.height } ?: 0
                    val contentHeight = topSectionHeight + bottomSectionHeight
                    val finalHeight = maxOf(contentHeight, constraints.minHeight)
                    // Centres the whole block when the minimum height is larger. Example: title 24
                    // and trailing 32 give a top section of 32; description 20 plus spacing 4 adds
                    // 24, so content is 56, and with minHeight 64 the offset is 4.
                    val topOffset = (finalHeight - contentHeight) / 2

                    layout(constraints.maxWidth, finalHeight) {
                        placeSingleLineContent(
                            leadingPlaceable, topOffset, topSectionHeight,
                            titlePlaceable, leadingWidth,
                            trailingPlaceable, constraints,
                            descPlaceable, singleLineSpacingPx
                        )
                    }
                } else {
                    // Title and description stacked beside the leading icon
                    val combinedTextHeight = titlePlaceable.height + (descPlaceable?.height ?: 0)
                    // Example with titleLineHeight 24: title 24 plus description 20 is 44, not
                    // above 48, so the text is centred; a two-line title of 48 plus 20 is 68,
                    // counts as multi-line and is top-aligned at y = 0.
                    val isMultiLine = combinedTextHeight > titleLineHeight * 2
                    // Row height covers the text stack, the tallest side element and the incoming
                    // minimum height.
                    val finalHeight = maxOf(combinedTextHeight, maxSideHeight, constraints.minHeight)
                    val textYOffset = if (isMultiLine) 0 else (finalHeight - combinedTextHeight) / 2

                    layout(constraints.maxWidth, finalHeight) {
                        placeMultiLineContent(
                            leadingPlaceable, titlePlaceable, leadingWidth, textYOffset,
                            descPlaceable, trailingPlaceable, constraints,
                            isMultiLine, titleLineHeight, multiLineTextPaddingPx, finalHeight
                        )
                    }
                }
            }
        }
    }

    // heightIn comes before padding, so cfg.minHeight includes the vertical padding and the
    // measure policy sees only the height left inside it.
    Layout(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = cfg.minHeight())
            .padding(
                horizontal = cfg.horizontalPadding(),
                vertical = cfg.verticalPadding() / 2
            ),
        measurePolicy = layoutPolicy,
        content = {
            // Content slots
            Text(
                text = title,
                style = titleStyle,
                modifier = Modifier.layoutId(RowSlot.Title)
            )

            description?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.layoutId(RowSlot.Description)
                )
            }

            icon?.let {
                // The icon is decorative, with no content description, and has a fixed size from
                // Dimens.icon_md.
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier
                        .layoutId(RowSlot.Leading)
                        .size(Dimens.icon_md),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            trailing?.let {
                // Wrapping trailing content in a Box gives the slot a single measurable carrying
                // the Trailing id, whatever the lambda emits.
                Box(
                    modifier = Modifier.layoutId(RowSlot.Trailing),
                    contentAlignment = Alignment.TopStart
                ) {
                    it()
                }
            }
        }
    )
}


/**
 * A labeled tappable row with an optional trailing mark icon.
 */
@Composable
fun ListRow(
    title: String,
    onClick: () -> Unit,
    mark: IconType?,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    markDescription: String? = null,
) {
    // Only the trailing slot comes from mark; with a null mark there is no trailing element and
    // the text gets the freed width. The whole row is the click target, with role Button.
    ListRow(
        title = title,
        description = description,
        icon = icon,
        trailing = mark?.let { badge ->
            @Composable { RowMarkIcon(badge, markDescription) }
        },
        standsForCard = standsForCard,
        modifier = modifier
            .hoverHandCursor()
            .clickable(role = Role.Button, onClick = onClick),
    )
}

/**
 * A labelled toggle row.
 *
 * The row is the single tap target; the switch has no change handler of its
 * own (`Switch(onCheckedChange = null)`), so it adds no second clickable surface.
 */
@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    enabled: Boolean = true,
) {
    // toggleable hands the opposite of checked to onCheckedChange on each tap, and is disabled
    // together with the switch when enabled is false.
    ListRow(
        title = title,
        description = description,
        icon = icon,
        trailing = {
            Switch(
                checked = checked,
                onCheckedChange = null,
                enabled = enabled,
                colors = AccentControls.switch(),
            )
        },
        standsForCard = standsForCard,
        modifier = modifier
            .testTag(tag)
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            )
            .browserToggleState(tag, checked, Role.Switch),
    )
}

/** Trailing mark icon, shifted horizontally by the mark's offset. */
@Composable
fun RowMarkIcon(mark: IconType, contentDescription: String? = null) {
    // offset shifts only where the icon is drawn; the measured width that ListRow uses for layout
    // stays the same.
    Icon(
        imageVector = mark.icon(),
        contentDescription = contentDescription,
        modifier = Modifier
            .offset(x = mark.offsetX),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

// ============================================================================
// Layout Helpers
// ============================================================================

/**
 * Measures a layout slot, returning null if the slot isn't present.
 */
private fun measureSlot(
    slot: RowSlot,
    measurables: List<Measurable>,
    constraints: Constraints
): Placeable? {
    // Only the first child with the matching id is measured; a missing slot yields null and any
    // duplicate is never measured or placed.
    return measurables
        .firstOrNull { it.layoutId == slot }
        ?.measure(constraints)
}

/**
 * For multi-line text, centres the placeable on the first title line but lets it rise above the
 * top by at most multiLineTextPaddingPx; otherwise centres it in the full row height. Example:
 * line height 24 and a 32 px switch give -4; a 48 px element gives -12, clamped to -8 when the
 * padding is 8.
 */
private fun verticalOffset(
    isMultiLine: Boolean,
    titleLineHeight: Int,
    multiLineTextPaddingPx: Int,
    finalHeight: Int,
    placeable: Placeable
): Int = if (isMultiLine) {
    ((titleLineHeight - placeable.height) / 2).coerceAtLeast(-multiLineTextPaddingPx)
} else {
    (finalHeight - placeable.height) / 2
}

/**
 * Places content for the layout with the description below the title row.
 * Title row components are vertically centered within the row.
 */
private fun Placeable.PlacementScope.placeSingleLineContent(
    leadingPlaceable: Placeable?,
    topOffset: Int,
    topSectionHeight: Int,
    titlePlaceable: Placeable,
    leadingWidth: Int,
    trailingPlaceable: Placeable?,
    constraints: Constraints,
    descPlaceable: Placeable?,
    singleLineSpacingPx: Int
) {
    // Leading icon
    leadingPlaceable?.let {
        // Leading, title and trailing are each centred within the top section, which starts
        // topOffset down.
        it.placeRelative(
            x = 0,
            y = topOffset + (topSectionHeight - it.height) / 2
        )
    }

    // Title text
    titlePlaceable.placeRelative(
        x = leadingWidth,
        y = topOffset + (topSectionHeight - titlePlaceable.height) / 2
    )

    // Trailing component
    trailingPlaceable?.let {
        // Trailing is right-aligned; placeRelative mirrors the x position in right-to-left
        // layouts.
        it.placeRelative(
            x = constraints.maxWidth - it.width,
            y = topOffset + (topSectionHeight - it.height) / 2
        )
    }

    // Description text (below main row)
    descPlaceable?.let {
        // The description starts at x = 0, under the icon rather than under the title.
        it.placeRelative(
            x = 0,
            y = topOffset + topSectionHeight + singleLineSpacingPx
        )
    }
}

/**
 * Places content for the stacked text layout.
 * Text is top-aligned for multi-line text, otherwise centered.
 */
private fun Placeable.PlacementScope.placeMultiLineContent(
    leadingPlaceable: Placeable?,
    titlePlaceable: Placeable,
    leadingWidth: Int,
    textYOffset: Int,
    descPlaceable: Placeable?,
    trailingPlaceable: Placeable?,
    constraints: Constraints,
    isMultiLine: Boolean,
    titleLineHeight: Int,
    multiLineTextPaddingPx: Int,
    finalHeight: Int
) {
    // Leading icon - centered on the first title line for multi-line text, otherwise centered
    leadingPlaceable?.let {
        val iconY = verticalOffset(
            isMultiLine,
            titleLineHeight,
            multiLineTextPaddingPx,
            finalHeight,
            it
        )
        // The icon sits at the start edge; the text begins leadingWidth further in.
        it.placeRelative(x = 0, y = iconY)
    }

    // Title text
    titlePlaceable.placeRelative(
        x = leadingWidth,
        y = textYOffset
    )

    // Description text
    descPlaceable?.let {
        // The description sits in the title's column, directly under the title with no extra
        // spacing.
        it.placeRelative(
            x = leadingWidth,
            y = textYOffset + titlePlaceable.height
        )
    }

    // Trailing component - centered on the first title line for multi-line text, otherwise centered
    trailingPlaceable?.let {
        val trailingY = verticalOffset(
            isMultiLine,
            titleLineHeight,
            multiLineTextPaddingPx,
            finalHeight,
            it
        )
        // Side elements use verticalOffset rather than textYOffset, so for multi-line text they
        // follow the first title line while the text stays at the top.
        it.placeRelative(x = constraints.maxWidth - it.width, y = trailingY)

    }
}
