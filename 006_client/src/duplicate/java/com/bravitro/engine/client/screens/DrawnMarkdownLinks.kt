/*
 * Renders two compact link widgets whose sizes all scale from the height of the box they are
 * placed in: a site address (an icon plus a host name) and a rounded source chip. The public show
 * functions forward their arguments to private composables, which read the URI handler and, for
 * the chip, the string resolver from composition locals. Each then opens a BoxWithConstraints, and
 * its Content helper derives a text size as maxHeight divided by 1.3, from which spacing, padding
 * and icon height follow. Clicking the address opens its URL, while clicking the chip either opens
 * a single source or passes the whole group to the caller.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Every scale below is a plain fraction of UNIT_SCALE: spacing 0.3, height divisor 1.3, secondary
 * text 0.78, chip padding 0.45, icon 0.8, gap 0.25 and vertical padding 0.08.
 */
private const val UNIT_SCALE = 1f
private const val SPACING_SCALE = UNIT_SCALE * 3 / 10
private const val HEIGHT_DIVISOR = UNIT_SCALE * 13 / 10
private const val SECONDARY_TEXT_SCALE = UNIT_SCALE * 78 / 100
private const val CHIP_TEXT_SCALE = UNIT_SCALE * 45 / 100
private const val UNUSED_SCALE = UNIT_SCALE * 8 / 10
private const val CHIP_GAP_SCALE = UNIT_SCALE * 25 / 100
private const val CHIP_PADDING_SCALE = UNIT_SCALE * 8 / 100

@Composable
internal fun showSiteAddress(
    url: String,
    host: String,
    iconUrl: String?,
    style: TextStyle,
) {
    SiteAddress(url = url, host = host, iconUrl = iconUrl, style = style)
}

@Composable
internal fun showInlineSourceChip(
    items: List<SourceItem>,
    icons: Map<String, String?>,
    style: TextStyle,
    onOpenGroup: (List<SourceItem>) -> Unit,
) {
    InlineSourceChip(items = items, icons = icons, style = style, onOpenGroup = onOpenGroup)
}

@Composable
private fun SiteAddress(
    url: String,
    host: String,
    iconUrl: String?,
    style: TextStyle,
) {
    val uriHandler = LocalUriHandler.current
    // The constraints scope is passed down so the content can size its text from maxHeight.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        SiteAddressContent(uriHandler, url, style, host, iconUrl, this)
    }
}

@Composable
private fun InlineSourceChip(
    items: List<SourceItem>,
    icons: Map<String, String?>,
    style: TextStyle,
    onOpenGroup: (List<SourceItem>) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val localizer = LocalStringResolver.current
    // items must not be empty, because first() throws on an empty list.
    val first = items.first()
    // The accessibility label names every item, using title and falling back to displayLabel, for
    // example "A, B, C" for three items.
    val label = items.joinToString(", ") { it.title ?: it.displayLabel }
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        InlineSourceChipContent(
            localizer = localizer,
            items = items,
            handler = uriHandler,
            first = first,
            onOpenGroup = onOpenGroup,
            label = label,
            style = style,
            icons = icons,
            scope = this,
        )
    }
}

private fun openLink(
    handler: UriHandler,
    url: String,
) {
    handler.openUri(url)
}

private fun applyContentDescription(
    url: String,
    semantics: SemanticsPropertyReceiver,
) {
    semantics.contentDescription = url
}

private fun applyChipDescription(
    label: String,
    semantics: SemanticsPropertyReceiver,
) {
    semantics.contentDescription = label
}

@Composable
private fun SiteAddressContent(
    handler: UriHandler,
    url: String,
    style: TextStyle,
    host: String,
    iconUrl: String?,
    scope: BoxWithConstraintsScope,
) {
    val density = LocalDensity.current
    // With a maxHeight of 26dp and a font scale of 1, this gives 26/1.3 = 20sp.
    val textSize = with(density) { (scope.maxHeight / HEIGHT_DIVISOR).toSp() }
    // At 20sp this gives 6dp between the icon and the host text.
    val spacing = with(density) { (textSize * SPACING_SCALE).toDp() }
    Row(
        modifier =
            Modifier
                .fillMaxSize()
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable { openLink(handler, url) }
                .semantics { applyContentDescription(url, this) },
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon box takes 1/1.3, about 77%, of the row height and is pinned to the top.
        Row(
            modifier = Modifier.fillMaxHeight(1f / 1.3f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            siteIcon(iconUrl)
        }
        // The host name stays on one line and is clipped rather than wrapped or ellipsised.
        BasicText(
            text = host,
            style = style.copy(fontSize = textSize),
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
private fun InlineSourceChipContent(
    localizer: StringResolver,
    items: List<SourceItem>,
    handler: UriHandler,
    first: SourceItem,
    onOpenGroup: (List<SourceItem>) -> Unit,
    label: String,
    style: TextStyle,
    icons: Map<String, String?>,
    scope: BoxWithConstraintsScope,
) {
    val density = LocalDensity.current
    val textSize = with(density) { (scope.maxHeight / HEIGHT_DIVISOR).toSp() }
    // At 20sp this gives horizontal padding of 9dp, a gap of 5dp and vertical padding of 1.6dp.
    val chipPadding = with(density) { (textSize * CHIP_TEXT_SCALE).toDp() }
    val chipGap = with(density) { (textSize * CHIP_GAP_SCALE).toDp() }
    val chipVertical = with(density) { (textSize * CHIP_PADDING_SCALE).toDp() }
    // Modifier order matters here: the vertical padding sits outside the clipped pill, and clip
    // comes before background so the fill is rounded. RoundedCornerShape(50) gives fully round
    // ends.
    Row(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(vertical = chipVertical)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(onClickLabel = localizer.resolve(UiString.CARD_ACTION_OPEN)) {
                    onChipClick(items, handler, first, onOpenGroup)
                }
                .padding(horizontal = chipPadding)
                .semantics { applyChipDescription(label, this) }
                .testTag("engine.markdown.source_chip"),
        horizontalArrangement = Arrangement.spacedBy(chipGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(UNUSED_SCALE / 1.14f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The icon is looked up by the first item's label; a missing key yields null.
            siteIcon(icons[first.label])
        }
        // Chip text is drawn at 0.78 of the base size, which is 15.6sp at 20sp, in the
        // surface-variant content colour.
        val style1 =
            style.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = textSize * SECONDARY_TEXT_SCALE,
            )
        BasicText(
            text = first.shortLabel,
            style = style1,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
        // Only the first item's short label is shown, and any others are counted, for example "+2"
        // for three items.
        if (items.size > 1) {
            BasicText(
                text = "+${items.size - 1}",
                style = style1,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

// A single source opens directly; a group is handed to the caller.
private fun onChipClick(
    items: List<SourceItem>,
    handler: UriHandler,
    first: SourceItem,
    onOpenGroup: (List<SourceItem>) -> Unit,
) {
    // Exactly one item opens its URL through the handler; two or more go to onOpenGroup instead.
    if (items.size == 1) {
        handler.openUri(first.url)
    } else {
        onOpenGroup(items)
    }
}
