package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.touchlab.kermit.Logger
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.common.MarkdownParser2
import com.bravitro.engine.api.common.MarkdownParser2.MarkdownLink
import com.bravitro.engine.api.common.MarkerPatterns
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.Public

/**
 * Icon URLs keyed by source label. The host provides the map around markdown content;
 * the source chip and source rows look up each source's site icon in it. Empty by default.
 */
val LocalIconUrls = staticCompositionLocalOf<Map<String, String>> { emptyMap() }

// Icon height relative to the text size.
private const val TextMarkerScale = 1f

// Gap between icon and host text, relative to the text size.
private const val LabelScale = 0.30f

// Available height per unit of text size: text size = maxHeight / this.
private const val SourceLabelScale = 1.3f

// Corner radius of the white backing behind a loaded icon.
private val CornerRadius = 3.dp

// Inset of a loaded icon inside its white backing.
private val BorderWidth = 1.dp

// Pixel size the icon is decoded at.
private const val IconSizePx = 64

// Log channel for site-icon image-load failures.
private val Log = Logger.withTag("SiteIcon")

// Number of trailing URL characters written to the log.
private const val LoggedUrlMaxLength = 48

// Chip label size relative to the text size.
private const val ChipTextScale = 0.78f

// Chip horizontal padding relative to the text size.
private const val ChipHorizontalPaddingScale = 0.45f

// Chip icon height relative to the text size.
private const val ChipIconScale = 0.8f

// Gap between chip items relative to the text size.
private const val ChipSpacingScale = 0.25f

// Chip vertical padding relative to the text size.
private const val ChipVerticalPaddingScale = 0.08f

private const val MaxChipLabelLength = 28

// Replacement used when checking the stripped text for leftover markers.
private const val MarkerPlaceholder = "#"

/** Clickable site icon followed by the host name, sized from the available height. */
@Composable
private fun SiteAddress(url: String, host: String, iconUrl: String?, style: TextStyle) {
        val uriHandler = LocalUriHandler.current
        BoxWithConstraints(Modifier.fillMaxSize()) {
                val density = LocalDensity.current
                // Text size is derived from the height the parent gives: a 26dp-tall slot yields a
                // 20dp-equivalent font (26 / 1.3). An unbounded height has no usable maxHeight
                // here.
                val fontSize = with(density) { (maxHeight / SourceLabelScale).toSp() }
                Row(
                        modifier =
                                Modifier.fillMaxSize()
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .clickable { uriHandler.openUri(url) }
                                        .semantics { contentDescription = url },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement =
                                Arrangement.spacedBy(
                                        with(LocalDensity.current) { (fontSize * LabelScale).toDp() }
                                ),
                ) {
                        // The icon gets 1 / 1.3 of the row height, which equals the text size, so
                        // icon and host text scale together.
                        Row(Modifier.fillMaxHeight(TextMarkerScale / SourceLabelScale)) { SiteIcon(iconUrl) }
                        BasicText(
                                host,
                                style = style.copy(fontSize = fontSize),
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                maxLines = 1,
                        )
                }
        }
}

/** Site icon; a globe glyph stands in while no icon URL is given or the image has not loaded. */
@Composable
fun SiteIcon(iconUrl: String?) {
        // Square box filling the available height.
        Box(Modifier.fillMaxHeight().aspectRatio(1f), contentAlignment = Alignment.TopStart) {
        // This is a nullable Boolean: null means no URL was given, false means the image has not
        // succeeded yet. The later `!= true` check treats both the same.
        val loaded =
                if (iconUrl != null) {
                        // Decode at a fixed pixel size.
                        val context = LocalPlatformContext.current
                        val request =
                                remember(iconUrl, context) {
                                        // The error listener strips the query string and keeps
                                        // only the last 48 characters. For a long URL, only its
                                        // tail reaches the log.
                                        ImageRequest.Builder(context)
                                                .data(iconUrl)
                                                .size(IconSizePx)
                                                .listener(
                                                        onError = { _, result ->
                                                                Log.w(
                                                                        result.throwable
                                                                ) {
                                                                        "site icon not loaded: " +
                                                                                iconUrl
                                                                                        .substringBefore(
                                                                                                '?'
                                                                                        )
                                                                                        .takeLast(
                                                                                                LoggedUrlMaxLength
                                                                                        )
                                                                }
                                                        }
                                                )
                                                .build()
                                }
                        // The Image is drawn even while the load is pending. The globe below is
                        // layered on top in the same Box until the state becomes Success.
                        val painter = rememberAsyncImagePainter(request)
                        // `painter.state` is a StateFlow — collected as state.
                        val painterState by painter.state.collectAsState()
                        // Only Success counts as loaded. Loading, Error and Empty all keep the
                        // globe fallback and skip the white backing.
                        val actuallyLoaded = painterState is AsyncImagePainter.State.Success
                        // Rounded white backing only for loaded icons.
                        Image(
                                painter = painter,
                                contentDescription = null,
                                modifier =
                                        Modifier.fillMaxSize()
                                                .then(
                                                        if (actuallyLoaded)
                                                                Modifier.clip(RoundedCornerShape(CornerRadius))
                                                                        .background(Color.White)
                                                                        .padding(BorderWidth)
                                                else Modifier
                                                )
                        )
                        // This value leaves the composable block as the result of `loaded`, after
                        // the Image has already been emitted.
                        actuallyLoaded
                } else {
                        null // no image request without an icon URL
                }
        // While an icon is loading, both the transparent image and the globe occupy the square.
        // Once it succeeds, the globe is dropped.
        if (loaded != true) {
                // Fallback for a missing URL or an icon that has not loaded: globe glyph in the primary color.
                Icon(
                        imageVector = Icons.Outlined.Public,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        tint = MaterialTheme.colorScheme.primary
                )
        }
        }
}

/**
 * Builds a [SourceLink] for [sourceUrl]. The display label is derived from the URL; null is
 * returned when none can be derived. The title comes from the first link matching both label
 * and URL, else the first with the same URL, else the first with the same label and no URL.
 */
internal fun findSourceLink(
        sourceLabel: String,
        sourceUrl: String,
        markdownLinks: List<MarkdownLink>,
): SourceLink? {
        val url =
                if (sourceUrl.startsWith("https://", ignoreCase = true)) {
                        LinkResolver.mapEntityLabel(sourceUrl)
                } else {
                        // A path ending in '/' gives an empty last segment. `takeIf` turns that
                        // into null so it never becomes an empty display label.
                        LinkResolver.resolvePath(sourceUrl)?.substringAfterLast('/')?.takeIf {
                                it.isNotBlank()
                        }
                }
                        ?: return null
        // Labels are compared ignoring case, but URLs must match exactly. The last fallback only
        // accepts label matches that carry no URL, so a same-label link pointing elsewhere never
        // lends its title.
        val meta =
                markdownLinks.firstOrNull { it.label.equals(sourceLabel, true) && it.url == sourceUrl }
                        ?: markdownLinks.firstOrNull { it.url == sourceUrl }
                        ?: markdownLinks.firstOrNull { it.label.equals(sourceLabel, true) && it.url == null }
        // `label` and `url` keep the caller's raw values. Only `displayLabel` and `title` are
        // derived.
        return SourceLink(
                label = sourceLabel,
                url = sourceUrl,
                displayLabel = url,
                title = meta?.title,
        )
}

/** One source per link that has a URL, deduplicated by URL. */
internal fun collectSourceLinks(markdownLinks: List<MarkdownLink>): List<SourceLink> =
        markdownLinks
                .mapNotNull { ml -> ml.url?.let { findSourceLink(ml.label ?: "", it, markdownLinks) } }
                .distinctBy { it.url }

/**
 * Pill showing the first source's icon and short label, plus a "+N" counter when there are
 * more. Tapping opens a single source directly and hands a group to [onOpenGroup].
 */
@Composable
private fun InlineSourceChip(
        sources: List<SourceLink>,
        iconUrls: Map<String, String>,
        style: TextStyle,
        onOpenGroup: (List<SourceLink>) -> Unit,
) {
        val uriHandler = LocalUriHandler.current
        val strings = LocalStringResolver.current
        // `first()` throws on an empty list, so callers must pass at least one source.
        val firstSource = sources.first()
        // Content description lists every source's title or display label.
        val displayLabel = sources.joinToString(", ") { it.title ?: it.displayLabel }
        // The chip uses the same height-to-font rule as SiteAddress, so a chip and a site address
        // in equal slots get equal text size.
        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                val density = LocalDensity.current
                val fontSize = with(density) { (maxHeight / SourceLabelScale).toSp() }
                val horizontalPadding = with(density) { (fontSize * ChipHorizontalPaddingScale).toDp() }
                val spacing = with(density) { (fontSize * ChipSpacingScale).toDp() }
                // The vertical padding is applied before the clip and background. The pill is
                // therefore inset from the slot edges, and the padding area stays outside the
                // clickable region.
                Row(
                        modifier =
                                Modifier.fillMaxSize()
                                        .padding(
                                                vertical =
                                                        with(density) {
                                                                (fontSize * ChipVerticalPaddingScale).toDp()
                                                        }
                                        )
                                        .clip(RoundedCornerShape(50))
                                        .background(MaterialTheme.colorScheme.surfaceVariant)
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .clickable(onClickLabel = strings.resolve(UiText.CARD_ACTION_OPEN)) {
                                                // A single source bypasses the group callback and
                                                // opens directly. Two or more always go through
                                                // `onOpenGroup` with the full list.
                                                if (sources.size == 1) {
                                                        uriHandler.openUri(firstSource.url)
                                                } else {
                                                        onOpenGroup(sources)
                                                }
                                        }
                                        .padding(horizontal = horizontalPadding)
                                        .semantics { contentDescription = displayLabel }
                                        .testTag("engine.markdown.source_chip"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(spacing),
                ) {
                        // Icon height as a share of the height left inside the vertical padding.
                        Row(
                                Modifier.fillMaxHeight(
                                        ChipIconScale / (SourceLabelScale - 2 * ChipVerticalPaddingScale)
                                )
                        ) {
                                // The row's height fraction offsets the vertical padding. The
                                // inner height is font × (1.3 − 2 × 0.08) = font × 1.14, so the
                                // icon ends up at 0.8 × font size. Icons are keyed by the source's
                                // label, not its URL.
                                SiteIcon(iconUrls[firstSource.label])
                        }
                        val textStyle =
                                style.copy(
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = fontSize * ChipTextScale,
                                )
                        // Only the first source's short label is shown. Clipping without ellipsis
                        // keeps the chip one line tall.
                        BasicText(
                                firstSource.shortLabel,
                                style = textStyle,
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                maxLines = 1,
                        )
                        // The counter shows the sources not named. Three sources render as "+2".
                        if (sources.size > 1) {
                                BasicText(
                                        "+" + (sources.size - 1),
                                        style = textStyle,
                                        overflow = TextOverflow.Clip,
                                        softWrap = false,
                                        maxLines = 1,
                                )
                        }
                }
        }
}

/** Matches a standalone `<br>` tag. */
private val brTagRegex = Regex("<br\\s*/?>", RegexOption.IGNORE_CASE)
/**
 * `matches` requires the whole input to be the tag. Text that merely contains `<br>` returns
 * false; surrounding whitespace also fails.
 */
internal fun match(input: CharSequence): Boolean = brTagRegex.matches(input)

/** Vertical list of sources, one clickable row per source. */
@Composable
internal fun SourceRows(sources: List<SourceLink>, onOpen: (String) -> Unit) {
        // Rows look up icons by `source.label`, so a host map keyed differently shows only globes.
        val iconUrls = LocalIconUrls.current
        val strings = LocalStringResolver.current
        Column {
                // Test tags are keyed by position, so reordering sources changes which tag a given
                // source carries.
                sources.forEachIndexed { index, source ->
                        Row(
                                modifier = Modifier.fillMaxWidth()
                                        .clip(MaterialTheme.shapes.small)
                                        .clickable(onClickLabel = strings.resolve(UiText.CARD_ACTION_OPEN)) { onOpen(source.url) }
                                        .padding(vertical = 8.dp, horizontal = 4.dp)
                                        // Per-row test tag keyed by position.
                                        .testTag(UiTestTags.markdownSourceRowKey(index)),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                                // Site icon in a fixed-size box, then the title and display-label lines.
                                Box(Modifier.size(20.dp)) { SiteIcon(iconUrls[source.label]) }
                                // The weight lets the text column take the remaining width and
                                // ellipsize, instead of pushing the row past the screen.
                                Column(Modifier.weight(1f)) {
                                        Text(
                                                text = source.title ?: source.displayLabel,
                                                style = MaterialTheme.typography.bodyMedium,
                                                maxLines = 2,
                                                overflow = TextOverflow.Ellipsis,
                                        )
                                        // Secondary line with the display label, only when a title is shown above.
                                        if (source.title != null) {
                                                // When there is no title, the display label is
                                                // already the main line, so it is not repeated.
                                                Text(
                                                        text = source.displayLabel,
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                        maxLines = 1,
                                                        overflow = TextOverflow.Ellipsis,
                                                )
                                        }
                                }
                        }
                }
        }
}

/** Parses the links in [markdown] and collects their sources. */
fun parseSources(markdown: String): ParsedSources {
        val parsed = MarkdownParser2.parseLinks(markdown)
        // With no links, the markdown comes back untouched, with empty lists and a false flag.
        // Marker detection never runs.
        if (parsed.links.isEmpty()) {
                return ParsedSources(markdown, emptyList(), emptyList(), false)
        }
        // When marker replacement changes the parsed text, the original markdown is kept.
        val hasMarkers = MarkerPatterns.replaceMarkers(parsed.text) { _ -> MarkerPlaceholder } != parsed.text
        // The last flag is true only when links exist and no markers were found.
        return ParsedSources(
                if (hasMarkers) markdown else parsed.text,
                parsed.links,
                collectSourceLinks(parsed.links),
                !hasMarkers,
        )
}
