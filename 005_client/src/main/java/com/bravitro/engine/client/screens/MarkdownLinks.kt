/*
 * Turns Markdown answer text into annotated text with two kinds of chip. Citation links of the
 * form [Sn](address) become clickable source chips, and links whose visible text is their own
 * address become host-name chips; the file also supplies the composables that draw them. Addresses
 * and citation runs are first collected from the raw text, incrementally as the text grows.
 * MarkdownLinks then resolves them against the parsed source entries, measures each chip label to
 * size a fixed-width placeholder, and hands the placeholder map and an annotator to the Markdown
 * renderer. The annotator only emits placeholder keys that were measured here; everything else
 * falls back to default rendering, and parseSources and collectSourceLinks build the list that
 * SourceRows shows.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import co.touchlab.kermit.Logger
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import com.bravitro.engine.api.common.CitationCleaner
import com.bravitro.engine.api.common.HostNames
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.common.SourceFormatter
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText
import androidx.compose.material.icons.outlined.Public
import com.bravitro.engine.client.theme.resetLetterSpacing
import com.mikepenz.markdown.model.markdownAnnotator
import com.mikepenz.markdown.utils.getUnescapedTextInNode
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/** Adds citation-link resolution to Markdown while preserving ordinary links. */
internal class MarkdownLinks(
    addresses: Set<String>,
    markerRuns: Set<String>,
    icons: Map<String, String>,
    linkStyles: TextLinkStyles,
    measurer: TextMeasurer,
    density: Density,
    sources: List<SourceFormatter.Entry> = emptyList(),
    onOpenGroup: (List<SourceItem>) -> Unit = {},
) {
    // Host addresses and source chips render as atomic inline contents.
    private val textStyle = linkStyles.style?.let(TextStyle.Default::merge)?.resetLetterSpacing() ?: TextStyle.Default.resetLetterSpacing()
    // Chips draw their own colours, so the inherited link colour and underline are cleared; labels
    // are measured in this same medium weight below.
    private val chipTextStyle = textStyle.copy(color = Color.Unspecified, fontWeight = FontWeight.Medium, textDecoration = TextDecoration.None)
    // Binds the constructor's source entries so that grouping and annotation resolve a marker and
    // address the same way, through findSourceLink.
    private val sourceResolver = { marker: String, address: String -> createSource(sources, marker, address) }
    // Hrefs without a resolvable host get no placeholder, and the icon is looked up by the host
    // key. The width is the icon (1/1.3 of a 1.3 em box, square, so 1 em) plus the 0.3 em gap,
    // which gives 1.3, then the measured host label and padding: a 2.0 em label gives 1.3 + 2.0 +
    // 0.1 = 3.4 em.
    private val linkAddresses = addresses.mapNotNull { href ->
        LinkResolver.hostOf(href)?.let { key ->
            val label = HostNames.displayName(key)
            linkAddressKey(href) to InlineTextContent(
                Placeholder((1.3f + textWidthEm(density, measurer, textStyle, label) + chipPadding).em, 1.3f.em, PlaceholderVerticalAlign.TextCenter),
            ) { _ -> SiteAddress(href, label, icons[key], textStyle) }
        }
    }.toMap()

    // Source chips are grouped per run of adjacent citations.
    private val chipContents = groupSources(markerRuns, sourceResolver).associate { chipGroup ->
        val firstWidth = 1.95f + textWidthEm(density, measurer, chipTextStyle, chipGroup.first().shortLabel) * 0.78f
        // Only groups of two or more get a "+N" counter, which adds a 0.25 em gap plus the
        // counter's width at the chip's 0.78 text scale; a single source adds 0.
        val overflowWidth = chipGroup.size.minus(1).takeIf { it > 0 }
            ?.let { 0.25f + textWidthEm(density, measurer, chipTextStyle, "+$it") * 0.78f } ?: 0f
        // The first-item width above is the two 0.45 em side paddings, the 0.8 em icon and one
        // 0.25 em gap (1.95 in total), plus the label at 0.78 scale. Example: a 2.0 em label in a
        // group of three whose "+2" measures 1.0 em gives 3.51 + 1.03 + 0.1 = 4.64 em. Groups with
        // the same URLs share one key and therefore one placeholder.
        sourceChipKey(chipGroup) to InlineTextContent(
            Placeholder((firstWidth + overflowWidth + chipPadding).em, 1.3f.em, PlaceholderVerticalAlign.TextCenter),
        ) { _ -> InlineSourceChip(chipGroup, icons, chipTextStyle, onOpenGroup) }
    }

    /** Inline contents for all address and source chips. */
    val inlineContents = linkAddresses + chipContents

    // findSourceLink returns null when no display label can be derived from the address; such a
    // null splits a citation run and leaves that link to default rendering.
    private fun createSource(sources: List<SourceFormatter.Entry>, marker: String, address: String) =
        findSourceLink(marker, address, sources)

    // Handles citations and address links; all other nodes fall through to the default annotation.
    val annotator = markdownAnnotator(
        annotate = { text, node ->
            appendLinkNode(linkStyles, text, node)
        },
    )

    // Order matters. Links inside a code span are emitted literally before any chip logic sees
    // them, br tags become newlines, then citation runs are handled, then host-address links. True
    // means the node was handled, possibly by emitting nothing; false leaves it to the default
    // annotation.
    private fun AnnotatedString.Builder.appendLinkNode(
        linkStyles: TextLinkStyles,
        text: String,
        node: ASTNode,
    ): Boolean = appendPlainText(text, node) ||
                appendLineBreak(text, node) ||
                appendSourceChips(
                    text,
                    node,
                    chipContents.keys,
                    sourceResolver,
                ) ||
                appendAutoLink(
                    text,
                    node,
                    linkStyles,
                    linkAddresses.keys,
                )

    /** Keeps the link sets stable when their computed contents are logically unchanged. */
    internal class SourceLinkScanner {
        // Bare addresses and citation runs are tracked by separate scanners, each with its own
        // offset and cache.
        private val addressScanner = IncrementalScanner(BareAddressesReference(MarkdownLinks.Companion))
        private val markerScanner = IncrementalScanner(MarkerRunsReference(MarkdownLinks.Companion))
        // Last returned address set, kept so that an equal result comes back as the same instance.
        private var addresses: Set<String> = emptySet()

        fun collectAddresses(text: String): Set<String> {
            // Markdown-style links are extracted from the whole text on every call, not
            // incrementally, and merged with the scanner's result.
            val next = addressScanner.scanIncrementally(text) + extractMarkdownLinks(text)
            // Replaced only when the contents differ, so repeated calls on growing text return the
            // identical Set instance until a new address appears.
            if (next != addresses) addresses = next
            return addresses
        }

        // Returns the scanner's cached instance when the marker runs are unchanged.
        fun collectMarkers(text: String) = markerScanner.scanIncrementally(text)
    }

    // Text before the last newline is scanned once and its matches cached; the unfinished final
    // line is rescanned on every call. This relies on a citation run or an address never spanning
    // a line break.
    private class IncrementalScanner(private val scanFunction: (String) -> Set<String>) {
        private var lastText = ""
        /**
         * Length of the prefix already scanned and cached; it is 0 or sits just after a newline.
         */
        private var scanOffset = 0
        /**
         * Matches from the cached prefix; cleared whenever that prefix stops being valid.
         */
        private val scannedSources = mutableSetOf<String>()
        /**
         * Previous return value, reused when the new result is equal.
         */
        private var lastResult: Set<String> = emptySet()

        fun scanIncrementally(text: String): Set<String> {
            // Starts over when the text is shorter than the cached prefix or that prefix was
            // edited; appended text keeps the cache. Example: after "a\nb" (offset 2), "a\nbc"
            // keeps offset 2, but "x\nbc" resets to 0.
            if (text.length < scanOffset || !text.regionMatches(0, lastText, 0, scanOffset)) {
                scanOffset = 0
                scannedSources.clear()
            }
            // The cut falls just after the last newline but never before the current offset, so
            // with no new newline nothing is added to the cache.
            val safeCutIndex = findSafeCutIndex(text, scanOffset)
            if (safeCutIndex > scanOffset) {
                scannedSources += scanFunction(text.substring(scanOffset, safeCutIndex))
                scanOffset = safeCutIndex
            }
            lastText = text
            // The unfinished tail is scanned fresh and merged with the cached matches without
            // being stored.
            val result = scannedSources + scanFunction(text.substring(scanOffset))
            if (result != lastResult) lastResult = result
            return lastResult
        }
    }

    companion object {
        /**
         * Extra em of width added to every chip placeholder.
         */
        private const val chipPadding = 0.1f

        /**
         * Link node types that are printed as literal text when they sit inside a code span.
         */
        private val linkNodeTypes = setOf(
            GFMTokenTypes.GFM_AUTOLINK,
            MarkdownElementTypes.AUTOLINK,
            MarkdownElementTypes.INLINE_LINK,
            MarkdownElementTypes.FULL_REFERENCE_LINK,
            MarkdownElementTypes.SHORT_REFERENCE_LINK,
        )

        /**
         * One citation link: S and digits in brackets, then an address. The address is either http
         * or https, with characters other than whitespace, brackets, quotes and similar delimiters
         * and with balanced parenthesis pairs one level deep, or an address under one of the two
         * file schemes running to the closing parenthesis. Possessive quantifiers stop
         * backtracking into these parts.
         */
        private const val sourceLinkPattern = "\\[(S\\d+)]\\(([hH][tT][tT][pP][sS]?://(?:[^\\s()<>\\[\\]\"`|«»“”„【】]++|\\([^\\s()<>\\[\\]\"`|«»“”„【】]*+\\))++|(?:project://file/|sharpshooter://file/)[^\\s)]*)\\)"

        /**
         * Matches a single citation and is used to split a run into its links; group 1 is the
         * marker and group 2 the address.
         */
        private val sourceLinkRegex = Regex(
            sourceLinkPattern,
            RegexOption.IGNORE_CASE,
        )
        private val sourceLinkRunRegex = Regex(
            "$sourceLinkPattern(?:[ \\t]*$sourceLinkPattern)*",
            RegexOption.IGNORE_CASE,
        )
        /**
         * Prefix for source-chip placeholder keys; the group's URLs follow it, separated by
         * spaces.
         */
        private const val sourceChipPrefix = "source-chip:"
        /**
         * parseSourceLink applies this with matchEntire, so "[S12]" is a marker but "[S1] extra"
         * is not.
         */
        private val sourceMarkerRegex = Regex("\\[(S\\d+)]", RegexOption.IGNORE_CASE)
        private val urlRegex = Regex("<?(https?://[^\\s<>]*[^\\s<>.,;:!?'\")\\]])>?")
        /**
         * Group 1 is the label and group 2 the destination, up to whitespace, ">" or ")"; anything
         * after it, such as a title, is skipped up to the closing parenthesis.
         */
        private val markdownLinkRegex = Regex("\\[([^\\]]*)\\]\\(<?([^)\\s>]*)>?[^)]*\\)")
        /**
         * Prefix for host-address placeholder keys; the full address follows it.
         */
        private const val linkAddressPrefix = "link-address:"

        // Reference font size used to measure label widths in em.
        private val measureWidth = 100.sp

        // Inline HTML break tags become plain newlines.
        private fun AnnotatedString.Builder.appendLineBreak(text: String, node: ASTNode) = if (node.type == MarkdownTokenTypes.HTML_TAG && match(node.getTextInNode(text))) {
            // Only HTML tags that consist exactly of a br tag qualify; other inline HTML is left
            // to the default annotation.
            append('\n')
            true
        } else {
            false
        }

        // Markdown's code spans own their content; nested citations inside inline code must stay literal.
        private fun AnnotatedString.Builder.appendPlainText(text: String, node: ASTNode) = if (node.type in linkNodeTypes && node.isInCodeSpan()) {
            // Text is copied verbatim from the source, so a citation in inline code shows its
            // brackets and address rather than a chip.
            append(node.getTextInNode(text).toString())
            true
        } else {
            false
        }

        /**
         * Walks up every ancestor, so a link nested at any depth under a code span counts.
         */
        private fun ASTNode.isInCodeSpan() = generateSequence(parent, ASTNode::parent).any { it.type == MarkdownElementTypes.CODE_SPAN }

        /**
         * The key is built only from the group's URLs. It therefore comes out the same whether
         * computed from marker runs up front or from AST nodes during annotation, as long as both
         * resolve the same links.
         */
        private fun sourceChipKey(sources: List<SourceItem>) = sourceChipPrefix + sources.joinToString(" ", transform = SourceItem::url)

        /**
         * Skips the regex scan when the text has no "](" at all, since no inline link can then
         * exist; the result holds whole run strings, not single addresses.
         */
        fun extractSourceAddresses(text: String): Set<String> = if ("](" !in text) {
            emptySet()
        } else {
            sourceLinkRunRegex.findAll(text).mapTo(mutableSetOf(), MatchResult::value)
        }

        // Consecutive resolved markers in a run form one group and therefore one chip; an unresolved marker ends the group.
        private fun groupSources(runs: Set<String>, resolveMarker: (String, String) -> SourceItem?): Set<List<SourceItem>> = runs.asSequence().flatMap { run ->
            val groups = mutableListOf<List<SourceItem>>()
            // The group under construction is replaced rather than cleared after being handed to
            // groups, because groups keeps a reference to it.
            var current = mutableListOf<SourceItem>()
            for (match in sourceLinkRegex.findAll(run)) {
                // The marker is uppercased before resolution, so "[s1]" and "[S1]" resolve alike.
                val source = resolveMarker(match.groupValues[1].uppercase(), match.groupValues[2])
                if (source != null) {
                    current.add(source)
                    continue
                }
                // An unresolved citation closes the current group without joining any group.
                // Example: S1 and S2 resolved, S3 unresolved and S4 resolved give [S1, S2] and
                // [S4].
                if (current.isNotEmpty()) {
                    groups.add(current)
                    current = mutableListOf()
                }
            }
            // Flushes the group still open at the end of the run.
            if (current.isNotEmpty()) groups.add(current)
            // The result is a set, so identical groups from repeated runs collapse to one.
            groups
        }.toSet()

        // Resolves an inline `[Sn](address)` link to its source, if any.
        private fun ASTNode.parseSourceLink(text: String, resolveMarker: (String, String) -> SourceItem?) = takeIf { it.type == MarkdownElementTypes.INLINE_LINK }?.let { link ->
            val marker = link.findChildOfType(MarkdownElementTypes.LINK_TEXT)
                ?.getTextInNode(text)?.toString()
                ?.let(sourceMarkerRegex::matchEntire)
                ?.groupValues?.get(1)?.uppercase()
                ?: return@let null
            // The destination is unescaped before resolution, the same form that appendAutoLink
            // reads.
            val address = link.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                ?.getUnescapedTextInNode(text)
            // A missing destination and a null from the resolver both mean this link is not a
            // source.
            when {
                address != null -> resolveMarker(marker, address)

                else -> null
            }
        }

        private fun ASTNode.isWhiteSpace() = type == MarkdownTokenTypes.WHITE_SPACE

        /**
         * Out-of-range indexes give null, the same as a node that is not a resolvable citation.
         */
        private fun List<ASTNode>.sourceLinkAt(index: Int, text: String, resolveMarker: (String, String) -> SourceItem?) =
            getOrNull(index)?.parseSourceLink(text, resolveMarker)

        // Citations separated only by whitespace render as one chip, placed at the first citation.
        private fun AnnotatedString.Builder.appendSourceChips(
            text: String,
            node: ASTNode,
            knownKeys: Set<String>,
            resolveMarker: (String, String) -> SourceItem?,
        ): Boolean {
            // Runs for citation links and for the whitespace between them. Each sibling node is
            // annotated separately, so whitespace inside a chip's run must be swallowed too.
            if (node.type != MarkdownElementTypes.INLINE_LINK && !node.isWhiteSpace()) return false
            val parent = node.parent ?: return false
            val siblings = parent.children
            // Identity search, so an equal-looking sibling elsewhere does not match.
            val nodeIndex = siblings.indexOfFirst { it === node }
            // For a whitespace node, walks left past whitespace to the nearest non-whitespace
            // sibling, which must be a resolvable citation.
            var runStart = nodeIndex
            while (runStart >= 0 && siblings[runStart].isWhiteSpace()) runStart--
            if (runStart < 0 || siblings.sourceLinkAt(runStart, text, resolveMarker) == null) return false
            // Extends the run leftward across whitespace-separated citations to find its first
            // link.
            while (true) {
                var previous = runStart - 1
                while (previous >= 0 && siblings[previous].isWhiteSpace()) previous--
                if (previous < 0 || siblings.sourceLinkAt(previous, text, resolveMarker) == null) break
                runStart = previous
            }
            // From the first link, collects the index of each following citation reachable across
            // whitespace only.
            val group = mutableListOf(runStart)
            while (true) {
                var next = group.last() + 1
                while (next < siblings.size && siblings[next].isWhiteSpace()) next++
                if (next >= siblings.size || siblings.sourceLinkAt(next, text, resolveMarker) == null) break
                group.add(next)
            }
            // Whitespace belongs to the chip only when it lies between two grouped citations;
            // trailing whitespace, or whitespace next to a lone citation, renders normally.
            // Example with siblings L1, WS, L2, WS: the first WS is swallowed and the second is
            // not.
            if (node.isWhiteSpace() && (group.size < 2 || nodeIndex > group.last())) return false
            val sources = group.mapNotNull { siblings.sourceLinkAt(it, text, resolveMarker) }
            val key = sourceChipKey(sources)
            // A group that was not measured up front has no placeholder, so the default annotation
            // renders it instead.
            if (key !in knownKeys) return false
            // Only the first link emits the placeholder. Later links and the inner whitespace
            // return true with no output, so the whole run becomes one chip.
            if (nodeIndex == group.first()) appendInlineContent(key, sources.first().shortLabel)
            return true
        }

        /**
         * Same key format is used when building placeholders and when emitting them.
         */
        private fun linkAddressKey(address: String) = "$linkAddressPrefix$address"

        // Addresses that may render as address chips: bare URLs and markdown links.
        fun extractLinkAddresses(text: String): Set<String> = extractBareUrls(text) + extractMarkdownLinks(text)

        // Bare addresses are terminated by URL/link punctuation; markdown links only claim addresses that match their visible label.
        internal fun extractBareUrls(text: String): Set<String> = urlRegex.findAll(text).mapTo(mutableSetOf()) { it.groupValues[1] }
        private fun extractMarkdownLinks(text: String): Set<String> = markdownLinkRegex.findAll(text)
            .filter { it.groupValues[1].isBlank() || LinkResolver.normalize(it.groupValues[1]) == LinkResolver.normalize(it.groupValues[2]) }
            .mapTo(mutableSetOf()) { it.groupValues[2] }

        // Non-address links and mismatched label/address pairs are deliberately delegated to the default link tree.
        private fun AnnotatedString.Builder.appendAutoLink(
            text: String,
            node: ASTNode,
            linkStyles: TextLinkStyles,
            knownAddresses: Set<String>,
        ): Boolean {
            // Picks the address by link type; null means the node is not a candidate and goes to
            // the default annotation.
            val address = when (node.type) {
                // A GFM autolink inside link text is part of another link's label and is skipped.
                GFMTokenTypes.GFM_AUTOLINK -> node.takeIf { it.parent?.type != MarkdownElementTypes.LINK_TEXT }?.getUnescapedTextInNode(text)

                MarkdownElementTypes.AUTOLINK -> (node.children.firstOrNull { it.type.name == MarkdownElementTypes.AUTOLINK.name } ?: node)
                    .getUnescapedTextInNode(text)
                    .trim('<', '>')

                // An inline link qualifies only when its label, brackets removed, is blank or
                // normalizes to the same value as its destination, matching extractMarkdownLinks.
                MarkdownElementTypes.INLINE_LINK -> node.takeIf {
                    val destination = it.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                        ?.getUnescapedTextInNode(text) ?: return@takeIf false
                    val label = it.findChildOfType(MarkdownElementTypes.LINK_TEXT)
                        ?.getTextInNode(text)?.toString()
                        ?.removePrefix("[")
                        ?.removeSuffix("]") ?: return@takeIf false
                    label.isBlank() || LinkResolver.normalize(label) == LinkResolver.normalize(destination)
                }?.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                    ?.getUnescapedTextInNode(text)

                else -> null
            } ?: return false
            // Addresses without a host fall through. Otherwise the link shows its host display
            // name: as a chip when a placeholder was measured for it, else as a styled URL link
            // with the same text.
            LinkResolver.hostOf(address)?.let { displayAddress ->
                if (linkAddressKey(address) in knownAddresses) appendInlineContent(linkAddressKey(address), HostNames.displayName(displayAddress))
                else withLink(LinkAnnotation.Url(url = address, styles = linkStyles)) {
                    append(HostNames.displayName(displayAddress))
                }
                // Both branches consume the node.
                return true
            }
            return false
        }

        /**
         * Measures at 100 sp and divides the pixel width by 100 sp in pixels, giving a width in em
         * that does not depend on the final font size. Example: 330 px at a density where 100 sp
         * is 275 px gives 1.2 em.
         */
        private fun textWidthEm(
            density: Density,
            measurer: TextMeasurer,
            style: TextStyle,
            label: String,
        ) = with(density) { measurer.measure(label, style.copy(fontSize = measureWidth)).size.width / measureWidth.toPx() }
    }
}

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


/** Clickable site icon followed by the host name, sized from the available height. */
@Composable
internal fun SiteAddress(url: String, host: String, iconUrl: String?, style: TextStyle) {
        val uriHandler = LocalUriHandler.current
        BoxWithConstraints(Modifier.fillMaxSize()) {
                val density = LocalDensity.current
                // The placeholder is 1.3 em high, so dividing by 1.3 recovers the surrounding text
                // size: a 16 sp line gives a 20.8 sp box and a 16 sp label.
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
                        // The icon box takes 1/1.3 of the height, so it is exactly as tall as the
                        // text.
                        Row(Modifier.fillMaxHeight(TextMarkerScale / SourceLabelScale)) { SiteIcon(iconUrl) }
                        // Kept to a single unwrapped line and clipped at the edge, because the
                        // placeholder width was fixed from this measured label.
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
        // Three values. True once the image has succeeded, false while it is loading or after it
        // failed, and null with no icon URL; the fallback shows for everything except true.
        val loaded =
                if (iconUrl != null) {
                        // Decode at a fixed pixel size.
                        val context = LocalPlatformContext.current
                        val request =
                                remember(iconUrl, context) {
                                        // Rebuilt only when the URL or context changes. Failures
                                        // log at most the last 48 characters of the URL part
                                        // before any query string.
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
                        val painter = rememberAsyncImagePainter(request)
                        // `painter.state` is a StateFlow — collected as state.
                        val painterState by painter.state.collectAsState()
                        // Only a Success state counts; loading, empty and error states keep the
                        // fallback visible.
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
                        actuallyLoaded
                } else {
                        null // no image request without an icon URL
                }
        // The glyph is drawn in the same box over the image slot, so while loading both occupy the
        // same square.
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
 * Builds a [SourceItem] for [sourceUrl]. The display label is derived from the URL; null is
 * returned when none can be derived. The title comes from the first link matching both label
 * and URL, else the first with the same URL, else the first with the same label and no URL.
 */
internal fun findSourceLink(
        sourceLabel: String,
        sourceUrl: String,
        markdownLinks: List<SourceFormatter.Entry>,
): SourceItem? {
        // http and https addresses take their label from LinkResolver.mapEntityLabel. Other
        // addresses use the last path segment from LinkResolver.resolvePath, and a null or blank
        // segment means no source.
        val url =
                if (sourceUrl.startsWith("https://", ignoreCase = true) ||
                        sourceUrl.startsWith("http://", ignoreCase = true)
                ) {
                        LinkResolver.mapEntityLabel(sourceUrl)
                } else {
                        LinkResolver.resolvePath(sourceUrl)?.substringAfterLast('/')?.takeIf {
                                it.isNotBlank()
                        }
                }
                        ?: return null
        // Example: for marker S2 with URL u, an entry (S1, u) is chosen over an entry (S2, no
        // URL).
        val meta =
                markdownLinks.firstOrNull { it.id.equals(sourceLabel, true) && it.url == sourceUrl }
                        ?: markdownLinks.firstOrNull { it.url == sourceUrl }
                        ?: markdownLinks.firstOrNull { it.id.equals(sourceLabel, true) && it.url == null }
        // id keeps the marker exactly as passed in; the derived label becomes the label field.
        return SourceItem(
                id = sourceLabel,
                url = sourceUrl,
                label = url,
                title = meta?.title,
        )
}

// Replacement used when checking the stripped text for leftover markers.
private const val MarkerPlaceholder = "#"

/** Parses the links in [markdown] and collects their sources. */
fun parseSources(markdown: String): AnswerState {
        val parsed = SourceFormatter.parseSources(markdown)
        // With no parsed entries the markdown is returned unchanged with empty lists.
        if (parsed.entries.isEmpty()) {
                return AnswerState(markdown, emptyList(), emptyList(), false)
        }
        // When marker replacement changes the parsed text, the original markdown is kept.
        val hasMarkers = CitationCleaner.citationMarkerRegex.replace(parsed.body) { _ -> MarkerPlaceholder } != parsed.body
        // The final flag is true only when no citation marker is left in the parsed body.
        return AnswerState(
                if (hasMarkers) markdown else parsed.body,
                parsed.entries,
                collectSourceLinks(parsed.entries),
                !hasMarkers,
        )
}

/** One source per link that has a URL, deduplicated by URL. */
internal fun collectSourceLinks(markdownLinks: List<SourceFormatter.Entry>): List<SourceItem> =
        markdownLinks
                .mapNotNull { ml -> ml.url?.let { findSourceLink(ml.id ?: "", it, markdownLinks) } }
                .distinctBy { it.url }

/**
 * Pill showing the first source's icon and short label, plus a "+N" counter when there are
 * more. Tapping opens a single source directly and hands a group to [onOpenGroup].
 */
@Composable
internal fun InlineSourceChip(
        sources: List<SourceItem>,
        iconUrls: Map<String, String>,
        style: TextStyle,
        onOpenGroup: (List<SourceItem>) -> Unit,
) {
        val uriHandler = LocalUriHandler.current
        val strings = LocalStringResolver.current
        // The chip's icon, label and single-source link come from the first source; groupSources
        // yields only non-empty groups, and first() would throw on an empty list.
        val firstSource = sources.first()
        // Content description lists every source's title or display label.
        val displayLabel = sources.joinToString(", ") { it.title ?: it.displayLabel }
        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                val density = LocalDensity.current
                // Same 1.3 ratio as SiteAddress, so fontSize equals the surrounding text size.
                val fontSize = with(density) { (maxHeight / SourceLabelScale).toSp() }
                // Padding and gap scale with the text size, matching the em widths used for the
                // placeholder.
                val horizontalPadding = with(density) { (fontSize * ChipHorizontalPaddingScale).toDp() }
                val spacing = with(density) { (fontSize * ChipSpacingScale).toDp() }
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
                                                // A single source opens directly; a group of two or
                                                // more goes to the callback.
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
                                // Icons here are looked up by the source's derived label, while
                                // SiteAddress looks them up by host key.
                                SiteIcon(iconUrls[firstSource.label])
                        }
                        val textStyle =
                                style.copy(
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = fontSize * ChipTextScale,
                                )
                        // Label and counter are clipped rather than ellipsized, because the
                        // placeholder width was computed from these exact strings at this 0.78
                        // scale.
                        BasicText(
                                firstSource.shortLabel,
                                style = textStyle,
                                overflow = TextOverflow.Clip,
                                softWrap = false,
                                maxLines = 1,
                        )
                        // The counter shows the sources beyond the first: three sources show "+2".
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
 * Matches the whole input, so "<br>", "<br/>" and "<BR />" qualify but text around the tag does
 * not.
 */
internal fun match(input: CharSequence): Boolean = brTagRegex.matches(input)

/** Vertical list of sources, one clickable row per source. */
@Composable
internal fun SourceRows(sources: List<SourceItem>, onOpen: (String) -> Unit) {
        // Icons come from the composition local, keyed by each source's label.
        val iconUrls = LocalIconUrls.current
        val strings = LocalStringResolver.current
        Column {
                // The index feeds each row's test tag, so the tags follow list order.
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
                                // The text column takes the width left after the icon and spacing.
                                Column(Modifier.weight(1f)) {
                                        // Shows the title, falling back to the display label, on
                                        // up to two lines.
                                        Text(
                                                text = source.title ?: source.displayLabel,
                                                style = MaterialTheme.typography.bodyMedium,
                                                maxLines = 2,
                                                overflow = TextOverflow.Ellipsis,
                                        )
                                        // Secondary line with the display label, only when a title is shown above.
                                        if (source.title != null) {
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

/** The end of the text that is complete: after its last line break (a citation run or an address never spans lines). */
private fun findSafeCutIndex(text: String, from: Int): Int = maxOf(from, text.lastIndexOf('\n') + 1)
