package com.bravitro.engine.client.screens

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.bravitro.engine.api.common.HostNames
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.common.MarkdownParser2
import com.bravitro.engine.client.theme.scaleLetterSpacing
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
    sources: List<MarkdownParser2.MarkdownLink> = emptyList(),
    onOpenGroup: (List<SourceLink>) -> Unit = {},
) {
    // Host addresses and source chips render as atomic inline contents.
    private val textStyle = linkStyles.style?.let(TextStyle.Default::merge)?.scaleLetterSpacing() ?: TextStyle.Default.scaleLetterSpacing()
    private val chipTextStyle = textStyle.copy(color = Color.Unspecified, fontWeight = FontWeight.Medium, textDecoration = TextDecoration.None)
    private val sourceResolver = { marker: String, address: String -> createSource(sources, marker, address) }
    private val linkAddresses = addresses.mapNotNull { href ->
        LinkResolver.hostOf(href)?.let { key ->
            val label = HostNames.displayName(key)
            linkAddressKey(href) to InlineTextContent(
                Placeholder((1.3f + textWidthEm(density, measurer, textStyle, label) + chipPadding).em, 1.3f.em, PlaceholderVerticalAlign.TextCenter),
            ) { _ -> SiteAddressEntry(href, label, icons[key], textStyle) }
        }
    }.toMap()

    // Source chips are grouped per run of adjacent citations.
    private val chipContents = groupSources(markerRuns, sourceResolver).associate { chipGroup ->
        val firstWidth = 1.95f + textWidthEm(density, measurer, chipTextStyle, chipGroup.first().shortLabel) * 0.78f
        // Overflow width is only added when the group has more than one source; for three sources
        // the "+2" label is measured.
        val overflowWidth = chipGroup.size.minus(1).takeIf { it > 0 }
            ?.let { 0.25f + textWidthEm(density, measurer, chipTextStyle, "+$it") * 0.78f } ?: 0f
        sourceChipKey(chipGroup) to InlineTextContent(
            Placeholder((firstWidth + overflowWidth + chipPadding).em, 1.3f.em, PlaceholderVerticalAlign.TextCenter),
        ) { _ -> InlineSourceChipEntry(chipGroup, icons, chipTextStyle, onOpenGroup) }
    }

    /** Inline contents for all address and source chips. */
    val inlineContents = linkAddresses + chipContents

    private fun createSource(sources: List<MarkdownParser2.MarkdownLink>, marker: String, address: String) =
        findSourceLink(marker, address, sources)

    // Handles citations and address links; all other nodes fall through to the default annotation.
    val annotator = markdownAnnotator(
        annotate = { text, node ->
            appendLinkNode(linkStyles, text, node)
        },
    )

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
        private val addressScanner = IncrementalScanner(MarkdownLinks.Companion::extractBareUrls)
        private val markerScanner = IncrementalScanner(MarkdownLinks.Companion::extractSourceAddresses)
        private var addresses: Set<String> = emptySet()

        fun collectAddresses(text: String): Set<String> {
            val next = addressScanner.scanIncrementally(text) + extractMarkdownLinks(text)
            // Keeping the old instance when the set is equal keeps downstream keys stable across
            // streaming updates.
            if (next != addresses) addresses = next
            return addresses
        }

        fun collectMarkers(text: String) = markerScanner.scanIncrementally(text)
    }

    private class IncrementalScanner(private val scanFunction: (String) -> Set<String>) {
        private var lastText = ""
        private var scanOffset = 0
        private val scannedSources = mutableSetOf<String>()
        private var lastResult: Set<String> = emptySet()

        fun scanIncrementally(text: String): Set<String> {
            // If the new text is shorter than the scanned prefix or that prefix changed, the
            // cached matches no longer hold, so scanning restarts from zero.
            if (text.length < scanOffset || !text.regionMatches(0, lastText, 0, scanOffset)) {
                scanOffset = 0
                scannedSources.clear()
            }
            // Only text up to a safe cut is folded into the cache; the tail after it is rescanned
            // on every call so a citation or URL still being typed is not recorded half-finished.
            val safeCutIndex = findSafeCutIndex(text, scanOffset)
            if (safeCutIndex > scanOffset) {
                scannedSources += scanFunction(text.substring(scanOffset, safeCutIndex))
                scanOffset = safeCutIndex
            }
            lastText = text
            // The result combines cached prefix matches with a fresh scan of the unstable tail, so
            // matches removed from the tail disappear again.
            val result = scannedSources + scanFunction(text.substring(scanOffset))
            // Returning the previous set instance when contents are equal lets callers compare by
            // identity and skip recomposition work.
            if (result != lastResult) lastResult = result
            return lastResult
        }
    }

    companion object {
        private const val chipPadding = 0.1f

        private val linkNodeTypes = setOf(
            GFMTokenTypes.GFM_AUTOLINK,
            MarkdownElementTypes.AUTOLINK,
            MarkdownElementTypes.INLINE_LINK,
            MarkdownElementTypes.FULL_REFERENCE_LINK,
            MarkdownElementTypes.SHORT_REFERENCE_LINK,
        )

        /**
         * The address part allows one level of balanced parentheses so links such as wiki pages
         * with "(x)" stay whole, and possessive quantifiers keep matching linear on long unmatched
         * input.
         */
        private const val sourceLinkPattern = "\\[(S\\d+)]\\(([hH][tT][tT][pP][sS]?://(?:[^\\s()<>\\[\\]\"`|«»“”„【】]++|\\([^\\s()<>\\[\\]\"`|«»“”„【】]*+\\))++|(?:project://file/|sharpshooter://file/)[^\\s)]*)\\)"

        private val sourceLinkRegex = Regex(
            sourceLinkPattern,
            RegexOption.IGNORE_CASE,
        )
        /**
         * A run is one or more source links separated only by spaces or tabs, matching the
         * whitespace-only grouping used when annotating.
         */
        private val sourceLinkRunRegex = Regex(
            "$sourceLinkPattern(?:[ \\t]*$sourceLinkPattern)*",
            RegexOption.IGNORE_CASE,
        )
        private const val sourceChipPrefix = "source-chip:"
        private val sourceMarkerRegex = Regex("\\[(S\\d+)]", RegexOption.IGNORE_CASE)
        private val urlRegex = Regex("<?(https?://[^\\s<>]*[^\\s<>.,;:!?'\")\\]])>?")
        private val markdownLinkRegex = Regex("\\[([^\\]]*)\\]\\(<?([^)\\s>]*)>?[^)]*\\)")
        private const val linkAddressPrefix = "link-address:"

        // Reference font size used to measure label widths in em.
        private val measureWidth = 100.sp

        // Inline HTML break tags become plain newlines.
        private fun AnnotatedString.Builder.appendLineBreak(text: String, node: ASTNode) = if (node.type == MarkdownTokenTypes.HTML_TAG && node.getTextInNode(text).matchesBrTag()) {
            append('\n')
            true
        } else {
            false
        }

        // Markdown's code spans own their content; nested citations inside inline code must stay literal.
        private fun AnnotatedString.Builder.appendPlainText(text: String, node: ASTNode) = if (node.type in linkNodeTypes && node.isInCodeSpan()) {
            append(node.getTextInNode(text).toString())
            true
        } else {
            false
        }

        private fun ASTNode.isInCodeSpan() = generateSequence(parent, ASTNode::parent).any { it.type == MarkdownElementTypes.CODE_SPAN }

        private fun sourceChipKey(sources: List<SourceLink>) = sourceChipPrefix + sources.joinToString(" ", transform = SourceLink::raw)

        /**
         * A source link always contains "](", so text without it skips the regex entirely.
         */
        fun extractSourceAddresses(text: String): Set<String> = if ("](" !in text) {
            emptySet()
        } else {
            sourceLinkRunRegex.findAll(text).mapTo(mutableSetOf(), MatchResult::value)
        }

        // Consecutive resolved markers in a run form one group and therefore one chip; an unresolved marker ends the group.
        private fun groupSources(runs: Set<String>, resolveMarker: (String, String) -> SourceLink?): Set<List<SourceLink>> = runs.asSequence().flatMap { run ->
            val groups = mutableListOf<List<SourceLink>>()
            var current = mutableListOf<SourceLink>()
            for (match in sourceLinkRegex.findAll(run)) {
                // Markers are uppercased so "[s1]" and "[S1]" resolve to the same source, matching
                // the case-insensitive regexes.
                val source = resolveMarker(match.groupValues[1].uppercase(), match.groupValues[2])
                if (source != null) {
                    current.add(source)
                    continue
                }
                // An unresolved marker closes the current group, so a run can yield several chips,
                // mirroring how appendSourceChips stops at a citation that does not resolve.
                if (current.isNotEmpty()) {
                    groups.add(current)
                    current = mutableListOf()
                }
            }
            if (current.isNotEmpty()) groups.add(current)
            groups
        }.toSet()

        // Resolves an inline `[Sn](address)` link to its source, if any.
        private fun ASTNode.parseSourceLink(text: String, resolveMarker: (String, String) -> SourceLink?) = takeIf { it.type == MarkdownElementTypes.INLINE_LINK }?.let { link ->
            val marker = link.findChildOfType(MarkdownElementTypes.LINK_TEXT)
                ?.getTextInNode(text)?.toString()
                ?.let(sourceMarkerRegex::matchEntire)
                ?.groupValues?.get(1)?.uppercase()
                ?: return@let null
            val address = link.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                ?.getUnescapedTextInNode(text)
            when {
                address != null -> resolveMarker(marker, address)

                else -> null
            }
        }

        private fun ASTNode.isWhiteSpace() = type == MarkdownTokenTypes.WHITE_SPACE

        private fun List<ASTNode>.sourceLinkAt(index: Int, text: String, resolveMarker: (String, String) -> SourceLink?) =
            getOrNull(index)?.parseSourceLink(text, resolveMarker)

        // Citations separated only by whitespace render as one chip, placed at the first citation.
        private fun AnnotatedString.Builder.appendSourceChips(
            text: String,
            node: ASTNode,
            knownKeys: Set<String>,
            resolveMarker: (String, String) -> SourceLink?,
        ): Boolean {
            if (node.type != MarkdownElementTypes.INLINE_LINK && !node.isWhiteSpace()) return false
            val parent = node.parent ?: return false
            val siblings = parent.children
            val nodeIndex = siblings.indexOfFirst { it === node }
            var runStart = nodeIndex
            // Starting from a whitespace node, walk left to the nearest non-whitespace sibling,
            // which must be a resolvable citation for this node to be part of a run.
            while (runStart >= 0 && siblings[runStart].isWhiteSpace()) runStart--
            if (runStart < 0 || siblings.sourceLinkAt(runStart, text, resolveMarker) == null) return false
            // Extend the run leftward so every node in it computes the same first index and
            // therefore the same key.
            while (true) {
                var previous = runStart - 1
                while (previous >= 0 && siblings[previous].isWhiteSpace()) previous--
                if (previous < 0 || siblings.sourceLinkAt(previous, text, resolveMarker) == null) break
                runStart = previous
            }
            val group = mutableListOf(runStart)
            while (true) {
                var next = group.last() + 1
                while (next < siblings.size && siblings[next].isWhiteSpace()) next++
                if (next >= siblings.size || siblings.sourceLinkAt(next, text, resolveMarker) == null) break
                group.add(next)
            }
            // A whitespace node inside a run is swallowed only between two or more citations;
            // trailing whitespace after the last citation, or around a lone citation, stays as
            // ordinary text.
            if (node.isWhiteSpace() && (group.size < 2 || nodeIndex > group.last())) return false
            val sources = group.mapNotNull { siblings.sourceLinkAt(it, text, resolveMarker) }
            val key = sourceChipKey(sources)
            // The key must match a group precomputed in chipContents; otherwise no inline content
            // exists for it and the node falls back to default rendering.
            if (key !in knownKeys) return false
            // Only the first citation of the run emits the chip; later citations and the
            // whitespace between them return true with no output so the run renders as a single
            // chip.
            if (nodeIndex == group.first()) appendInlineContent(key, sources.first().shortLabel)
            return true
        }

        private fun linkAddressKey(address: String) = "$linkAddressPrefix$address"

        // Addresses that may render as address chips: bare URLs and markdown links.
        fun extractLinkAddresses(text: String): Set<String> = extractBareUrls(text) + extractMarkdownLinks(text)

        // Bare addresses are terminated by URL/link punctuation; markdown links only claim addresses that match their visible label.
        private fun extractBareUrls(text: String): Set<String> = urlRegex.findAll(text).mapTo(mutableSetOf()) { it.groupValues[1] }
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
            val address = when (node.type) {
                // Autolinks inside a link's visible text are skipped so the enclosing link handles
                // them.
                GFMTokenTypes.GFM_AUTOLINK -> node.takeIf { it.parent?.type != MarkdownElementTypes.LINK_TEXT }?.getUnescapedTextInNode(text)

                // Matched by type name because the child token and the element share the same name
                // but not the same type object.
                MarkdownElementTypes.AUTOLINK -> (node.children.firstOrNull { it.type.name == MarkdownElementTypes.AUTOLINK.name } ?: node)
                    .getUnescapedTextInNode(text)
                    .trim('<', '>')

                MarkdownElementTypes.INLINE_LINK -> node.takeIf {
                    val destination = it.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                        ?.getUnescapedTextInNode(text) ?: return@takeIf false
                    val label = it.findChildOfType(MarkdownElementTypes.LINK_TEXT)
                        ?.getTextInNode(text)?.toString()
                        ?.removePrefix("[")
                        ?.removeSuffix("]") ?: return@takeIf false
                    // Mirrors the label check in extractMarkdownLinks so only addresses that could
                    // have been collected get chip treatment.
                    label.isBlank() || LinkResolver.normalize(label) == LinkResolver.normalize(destination)
                }?.findChildOfType(MarkdownElementTypes.LINK_DESTINATION)
                    ?.getUnescapedTextInNode(text)

                else -> null
            } ?: return false
            // Addresses without a host fall through to default rendering; known addresses become
            // chips, others a styled link showing the host's display name.
            LinkResolver.hostOf(address)?.let { displayAddress ->
                if (linkAddressKey(address) in knownAddresses) appendInlineContent(linkAddressKey(address), HostNames.displayName(displayAddress))
                else withLink(LinkAnnotation.Url(url = address, styles = linkStyles)) {
                    append(HostNames.displayName(displayAddress))
                }
                return true
            }
            return false
        }

        private fun textWidthEm(
            density: Density,
            measurer: TextMeasurer,
            style: TextStyle,
            label: String,
        ) = with(density) { measurer.measure(label, style.copy(fontSize = measureWidth)).size.width / measureWidth.toPx() }
    }
}
