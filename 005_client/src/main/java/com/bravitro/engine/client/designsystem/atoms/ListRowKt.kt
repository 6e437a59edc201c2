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
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.isStackedLayout
import kotlin.math.max

/**
 * A labelled row: a [title] with an optional [description], optional leading [icon], and optional
 * [trailing] content.
 *
 * On a stacked (phone) layout the title shares one line with the leading and trailing marks, each
 * centred on the tallest of them, and the description spans the full width below. Otherwise the
 * title and description stack between the marks; when they run past two title lines the text starts
 * at the top and the marks align with the first title line.
 *
 * @param title primary label.
 * @param description optional secondary label.
 * @param icon optional leading icon, tinted `onSurfaceVariant`.
 * @param standsForCard uses the larger `titleMedium` title style instead of `bodyLarge`.
 * @param trailing optional trailing slot.
 */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    val spacing = LocalSpacing.current
    val titleStyle = if (standsForCard) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyLarge
    // On a stacked layout the description runs under the whole row instead of between the marks.
    val phone = isStackedLayout()
    val density = LocalDensity.current
    // Line height of the title style: the reference for the two-line overflow check and mark alignment.
    val titleLineHeightPx = with(density) { titleStyle.lineHeight.roundToPx() }
    // Horizontal offset of the text when a leading mark is present.
    val spacingMediumPx = with(density) { LayoutDimens.spacingMedium.roundToPx() }
    // Gap between the text and the trailing mark.
    val trailingGapPx = with(density) { spacing.trailingGap.roundToPx() }
    // Half the vertical padding: how far a mark may rise above the row when the text overflows.
    val row = spacing.verticalPadding
    // Matches the vertical padding applied to each side of the row below, so a raised mark stays
    // inside the padded area.
    val crossAxisOverflowSlackPx = with(density) { Dp(row.value / 2).roundToPx() }
    val titleDescriptionGapPx = with(density) { spacing.textGap.roundToPx() }
    val modifier =
        modifier
            .fillMaxWidth()
            .heightIn(min = spacing.minRowHeight)
            .padding(horizontal = spacing.horizontalPadding, vertical = spacing.verticalPadding / 2)

    // Keyed on every pixel value the policy captures, so a change in density, spacing or layout
    // mode rebuilds it rather than reusing stale numbers.
    val layoutMeasurePolicy =
        remember(
            spacingMediumPx,
            trailingGapPx,
            phone,
            titleDescriptionGapPx,
            titleLineHeightPx,
            crossAxisOverflowSlackPx,
        ) {
            // Slots are found by layout id and placed by hand.
            MeasurePolicy { measurables, constraints ->
                val slotConstraints = constraints.copy(minWidth = 0, minHeight = 0)
                // Minimum constraints are dropped so that a slot keeps its own size instead of
                // being stretched to the row's minimum.
                val leadingPlaceable = measurables.findByLayoutId(TextSlot.Leading)?.measure(slotConstraints)
                val trailingPlaceable = measurables.findByLayoutId(TextSlot.Trailing)?.measure(slotConstraints)
                val leadingGapPx = if (leadingPlaceable != null) spacingMediumPx else 0
                // The trailing reservation covers the mark's measured width plus the gap. With no
                // trailing mark, no gap is reserved either.
                val trailingGap = if (trailingPlaceable != null) trailingPlaceable.width + trailingGapPx else 0
                val textSlotWidth = (constraints.maxWidth - leadingGapPx - trailingGap).coerceAtLeast(0)
                // The title Text is always emitted in the content, so this lookup cannot be null.
                // The trailing width and both gaps are taken out first. Narrow rows coerce the
                // text width to zero rather than a negative value.
                val titlePlaceable = measurables.findByLayoutId(TextSlot.Title)!!.measure(slotConstraints.copy(maxWidth = textSlotWidth))
                // On a stacked layout the description sits under the marks at x = 0, so it may use
                // the full row width. Otherwise it is bounded like the title.
                val descriptionPlaceable =
                    measurables.findByLayoutId(TextSlot.Description)?.measure(
                        slotConstraints.copy(maxWidth = if (phone) constraints.maxWidth else textSlotWidth),
                    )
                // Zero when there is neither a leading nor a trailing mark.
                val maxIconHeight = listOfNotNull(leadingPlaceable, trailingPlaceable).maxOfOrNull { it.height } ?: 0
                if (phone) {
                    // On a stacked layout the first line is as tall as its tallest member: the
                    // title or a mark.
                    val titleBlockHeight = max(titlePlaceable.height, maxIconHeight)
                    val descriptionExtra = descriptionPlaceable?.let { titleDescriptionGapPx + it.height } ?: 0
                    val stackHeight = titleBlockHeight + descriptionExtra
                    // The minimum height from heightIn is honoured; any extra height is split
                    // evenly above and below the stack.
                    val stackedHeight = max(stackHeight, constraints.minHeight)
                    // The stack is centred vertically in the row.
                    val stackedYOffset = (stackedHeight - stackHeight) / 2
                    layout(constraints.maxWidth, stackedHeight) {
                        placeLeadingAndTrailing(
                            leading = leadingPlaceable,
                            offsetY = stackedYOffset,
                            titleBlockHeight = titleBlockHeight,
                            title = titlePlaceable,
                            leadingGap = leadingGapPx,
                            trailing = trailingPlaceable,
                            constraints = constraints,
                            description = descriptionPlaceable,
                            titleGapPx = titleDescriptionGapPx,
                        )
                    }
                } else {
                    val titleBlockHeight = titlePlaceable.height + (descriptionPlaceable?.height ?: 0)
                    // More than two title lines' worth of text counts as overflow. With a 24px
                    // line height, a 50px title-plus-description block exceeds 48 and is
                    // top-aligned. A 40px block is centred.
                    val excess = titleBlockHeight > titleLineHeightPx * 2
                    // The row is at least as tall as the text block, the tallest mark and the
                    // incoming minimum.
                    val rowHeight = max(titleBlockHeight, max(maxIconHeight, constraints.minHeight))
                    // Overflowing text starts at the top so the marks can align with its first
                    // line. Shorter text is centred in the row.
                    val singleLineYOffset = if (excess) 0 else (rowHeight - titleBlockHeight) / 2
                    layout(constraints.maxWidth, rowHeight) {
                        placeSingleLine(
                            leading = leadingPlaceable,
                            title = titlePlaceable,
                            leadingGap = leadingGapPx,
                            titleBlockYOffset = singleLineYOffset,
                            description = descriptionPlaceable,
                            trailing = trailingPlaceable,
                            constraints = constraints,
                            fixedLineFlow = excess,
                            titleLineHeight = titleLineHeightPx,
                            crossAxisOverflowSlack = crossAxisOverflowSlackPx,
                            minHeight = rowHeight,
                        )
                    }
                }
            }
        }
    Layout(
        modifier = modifier,
        measurePolicy = layoutMeasurePolicy,
        content = {
            Text(
                text = title,
                modifier = Modifier.layoutId(TextSlot.Title),
                style = titleStyle,
            )
            description?.let {
                Text(
                    text = it,
                    modifier = Modifier.layoutId(TextSlot.Description),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            icon?.let {
                // The icon is decorative (null content description), because the title already
                // labels the row.
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.layoutId(TextSlot.Leading).size(LayoutDimens.buttonHeight),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            trailing?.let {
                // propagateMinConstraints is off, so trailing content measures at its natural
                // size.
                Box(
                    modifier = Modifier.layoutId(TextSlot.Trailing),
                    contentAlignment = Alignment.TopStart,
                    propagateMinConstraints = false,
                ) {
                    it()
                }
            }
        },
    )
}

/**
 * Returns the first child with the id; a duplicate slot id would be ignored.
 */
private fun List<Measurable>.findByLayoutId(slot: TextSlot): Measurable? = firstOrNull { it.layoutId == slot }

// Vertical position of a mark: on the first title line when the text overflows, else centred in the row.
private fun markOffsetY(
    fixedLineFlow: Boolean,
    titleLineHeight: Int,
    crossAxisOverflowSlack: Int,
    rowHeight: Int,
    mark: Placeable,
): Int =
    if (fixedLineFlow) {
        ((titleLineHeight - mark.height) / 2).coerceAtLeast(-crossAxisOverflowSlack)
    } else {
        (rowHeight - mark.height) / 2
    }

private fun Placeable.PlacementScope.placeLeadingAndTrailing(
    leading: Placeable?,
    offsetY: Int,
    titleBlockHeight: Int,
    title: Placeable,
    leadingGap: Int,
    trailing: Placeable?,
    constraints: Constraints,
    description: Placeable?,
    titleGapPx: Int,
) {
    if (leading != null) {
        // Each mark and the title are centred within the first-line band that starts at offsetY.
        leading.placeRelative(0, offsetY + (titleBlockHeight - leading.height) / 2)
    }
    title.placeRelative(leadingGap, offsetY + (titleBlockHeight - title.height) / 2)
    if (trailing != null) {
        trailing.placeRelative(
            constraints.maxWidth - trailing.width,
            offsetY + (titleBlockHeight - trailing.height) / 2,
        )
    }
    if (description != null) {
        // The description starts one text gap below the first-line band.
        description.placeRelative(0, offsetY + titleBlockHeight + titleGapPx)
    }
}

private fun Placeable.PlacementScope.placeSingleLine(
    leading: Placeable?,
    title: Placeable,
    leadingGap: Int,
    titleBlockYOffset: Int,
    description: Placeable?,
    trailing: Placeable?,
    constraints: Constraints,
    fixedLineFlow: Boolean,
    titleLineHeight: Int,
    crossAxisOverflowSlack: Int,
    minHeight: Int,
) {
    // The leading mark sits at the start edge, with the text offset by leadingGap.
    if (leading != null) {
        leading.placeRelative(
            0,
            markOffsetY(fixedLineFlow, titleLineHeight, crossAxisOverflowSlack, minHeight, leading),
        )
    }
    title.placeRelative(leadingGap, titleBlockYOffset)
    if (description != null) {
        // The description follows the title directly, with no text gap, and keeps the same leading
        // indent.
        description.placeRelative(leadingGap, titleBlockYOffset + title.height)
    }
    // The trailing mark is pinned to the end edge using its own measured width.
    if (trailing != null) {
        trailing.placeRelative(
            constraints.maxWidth - trailing.width,
            markOffsetY(fixedLineFlow, titleLineHeight, crossAxisOverflowSlack, minHeight, trailing),
        )
    }
}

/**
 * A [ListRow] that is itself the tap target, with an optional trailing [mark].
 */
@Composable
fun ListRow(
    title: String,
    onClick: () -> Unit,
    mark: DisclosureIcon?,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    markDescription: String? = null
) {
    // With a null mark no trailing slot is passed at all, so the text takes the full width.
    ListRow(
        title = title,
        modifier = modifier.clickable(role = Role.Button, onClick = onClick),
        description = description,
        icon = icon,
        standsForCard = standsForCard,
        trailing =
            mark?.let {
                {
                    RowMarkIcon(
                        mark = it,
                        contentDescription = markDescription
                    )
                }
            },
    )
}

/** A [ListRow] whose trailing slot is a [Switch]. */
@Composable
fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    icon: ImageVector? = null,
    standsForCard: Boolean = false,
    enabled: Boolean = true,
) {
    // toggleable makes the whole row the switch target and reports the Switch role for
    // accessibility.
    ListRow(
        title = title,
        modifier =
            modifier.toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            ),
        description = description,
        icon = icon,
        standsForCard = standsForCard,
        trailing = {
            // The row's toggleable owns the click, so the switch itself takes no callback.
            Switch(
                checked = checked,
                onCheckedChange = null,
                enabled = enabled,
                colors = AccentControls.switch()
            )
        },
    )
}

/**
 * The trailing mark of a row: the [mark]'s glyph, shifted horizontally by the mark's own spacing.
 */
@Composable
fun RowMarkIcon(
    mark: DisclosureIcon,
    contentDescription: String? = null,
) {
    // The offset moves only the drawn glyph; measured width, and therefore the space reserved by
    // ListRow, is unchanged.
    Icon(
        imageVector = mark.glyph,
        contentDescription = contentDescription,
        modifier = Modifier.offset(x = mark.spacing),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
