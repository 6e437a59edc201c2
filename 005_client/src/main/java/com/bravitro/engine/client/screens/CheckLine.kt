/*
 * Renders the result of an answer check as a compact tappable row (tier icon, tier label and a
 * derived summary) and a bottom sheet with the full breakdown. CheckLine keeps the only open flag.
 * Tapping the row sets it, and dismissing the sheet or choosing a mark clears it; a chosen mark is
 * then forwarded to onShowMark. summaryLine computes the muted summary from the check counts and
 * tier, and both the row and the sheet show it through CheckSummaryText. CheckDetails lists
 * progress counts, marked passages, sources and notes, while MarkExplanation and SourceChip show a
 * single mark and its evidence. Small mappers turn tiers and mark kinds into icons, colors and
 * string keys, and convert marks to and from document flags by kind.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CheckCircle as OutlinedCheckCircle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.common.HostNames
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.AnswerCheckTier
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.api.session.AnswerMarkKind
import com.bravitro.engine.api.session.DocumentFlagDto
import com.bravitro.engine.api.sse.AssistantProgress
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.negativeMarginModifier
import androidx.compose.material.icons.filled.Warning

/** One-line summary of an answer check: the tier icon and the status text. Tapping the line
 *  opens the full details in a bottom sheet. */
@Composable
internal fun CheckLine(
    check: AnswerCheck,
    /** Review lines of the turn; those that parse as an assistant message kind are shown as
     *  extra notes in the sheet. */
    review: List<String>,
    /** Whether a mark can be shown in the text; only such marks get a tap target in the
     *  sheet. */
    shownInText: (AnswerMark) -> Boolean,
    onShowMark: (AnswerMark) -> Unit,
    modifier: Modifier = Modifier,
    /** Sources of the turn, listed in the sheet; a mark source whose URL is among them gets
     *  no separate chip. */
    sources: List<SourceItem> = emptyList(),
) {
    // The resolver read here is passed to CheckSummaryText as a parameter, so the summary does not
    // read the composition local itself.
    val plurals = LocalStringResolver.current
    // Keyed on check, so a new or changed check always starts with the sheet closed; the flag
    // survives recomposition but not a different check value.
    var open by remember(check) { mutableStateOf(false) }
    val tier = tierIcon(check.tier)
    // Spacing values: horizontalPadding feeds both negativeMarginModifier and the padding further
    // down the chain, and gap separates the icon from the text.
    val shapes = LocalSpacing.current
    val sheetLabel = plurals.resolve(UiText.CHECK_SHEET_TITLE)
    // Clip and clickable come before padding in the chain, so the tap area and ripple cover the
    // padded region and not only the content. The minimum height keeps a one-line row at least
    // spacingLarge tall.
    Row(
        modifier = modifier
            .negativeMarginModifier(shapes.horizontalPadding)
            .fillMaxWidth()
            .heightIn(min = LayoutDimens.spacingLarge)
            .clip(MaterialTheme.shapes.small)
            .clickable(onClickLabel = sheetLabel) { open = true }
            .padding(horizontal = shapes.horizontalPadding)
            .testTag("engine.session.check_line"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null description; the tier reaches accessibility through the label text
        // next to it.
        Icon(tier.icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = tier.tint())
        Spacer(Modifier.width(shapes.gap))
        // weight with fill = false lets the summary shrink to leave room for the trailing arrow
        // but not stretch, so a short summary keeps the arrow right after it.
        CheckSummaryText(check, plurals, Modifier.weight(1f, fill = false))
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    if (open) {
        // The sheet is composed only while open is true; dismissal just clears the flag.
        GlassModalBottomSheet(
            onDismissRequest = { open = false },
            modifier = Modifier.testTag("engine.session.check_sheet"),
        ) {
            // onShowMark is wrapped so the sheet is closed first and the mark is then handed to
            // the caller.
            CheckDetails(
                check = check,
                review = review,
                shownInText = shownInText,
                onShowMark = {
                    open = false
                    onShowMark(it)
                },
                sources = sources,
            )
        }
    }
}

/** The tier label followed by the muted summary line, if there is one. */
@Composable
private fun CheckSummaryText(
    check: AnswerCheck,
    plurals: StringResolver,
    modifier: Modifier = Modifier,
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // The tier label is drawn in onSurface, then the optional summary in onSurfaceVariant after a
    // middle-dot separator. With no summary, only the label appears and no separator is added.
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color = onSurface)) {
            append(plurals.resolve(tierLabel(check.tier)))
        }
        summaryLine(check, plurals)?.let { msg ->
            withStyle(SpanStyle(color = muted)) {
                append(" · ")
                append(msg)
            }
        }
    }
    // At most two lines; a longer summary is cut with an ellipsis.
    Text(
        text,
        modifier = modifier,
        style = MaterialTheme.typography.labelLarge,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Returns the muted summary text or null. Here, unconfirmed counts unconfirmed facts and
 * contradictions left in the answer together. With assertive 6, checked 6, unconfirmed 1 and
 * contradictedLeft 2, it gives the plural unconfirmed line with 3. With assertive 6 and checked 4,
 * it gives coverage with 4 and 6, whatever the unconfirmed count. With assertive 6, checked 6 and
 * nothing unconfirmed, it also gives coverage, with 6 and 6.
 */
internal fun summaryLine(check: AnswerCheck, plurals: StringResolver): String? {
    val counts = check.counts
    val unconfirmed = counts.unconfirmed + counts.contradictedLeft
    val coverage = when {
        // No assertive facts: nothing to total.
        counts.assertive == 0 -> null
        // Every assertive fact was checked, yet some remain unconfirmed.
        counts.assertive == counts.checked && unconfirmed > 0 ->
            plurals.plural(UiText.CHECK_FACT_LINES_UNCONFIRMED, unconfirmed)
        else -> plurals.resolve(UiText.CHECK_FACT_COVERAGE, counts.checked, counts.assertive)
    }
    // VERIFIED and MOSTLY show the coverage value, which is still null with no assertive facts.
    // NOT_CHECKED never shows a summary, even when counts are present.
    return when (check.tier) {
        AnswerCheckTier.VERIFIED, AnswerCheckTier.MOSTLY -> coverage
        // With marked passages the summary points to them instead of the coverage.
        AnswerCheckTier.PARTLY -> if (check.marks.isNotEmpty()) plurals.resolve(UiText.CHECK_FACT_SEE_MARKED) else coverage
        AnswerCheckTier.NOT_CHECKED -> null
    }
}

/** Full details of an answer check: the tier with its summary, the count lines, every marked
 *  passage, the sources and the notes. */
@Composable
internal fun CheckDetails(
    check: AnswerCheck,
    review: List<String>,
    shownInText: (AnswerMark) -> Boolean,
    onShowMark: (AnswerMark) -> Unit,
    modifier: Modifier = Modifier,
    sources: List<SourceItem> = emptyList(),
) {
    val plurals = LocalStringResolver.current
    val uriHandler = LocalUriHandler.current
    val tier = tierIcon(check.tier)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(plurals.resolve(UiText.CHECK_SHEET_TITLE), style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(tier.icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tier.tint())
            Spacer(Modifier.width(8.dp))
            CheckSummaryText(check, plurals)
        }
        val counts = check.counts
        // "Not run" only when nothing was checked at all; an unfinished run that checked
        // some facts says "did not finish" instead.
        val didNotFinish = !check.complete && counts.checked > 0
        // Count lines come in a fixed order: the not-run or did-not-finish state, then checked,
        // supported, unconfirmed, not checked, contradicted, corrected and removed. Zero counts
        // are skipped, so an all-zero check outside NOT_CHECKED produces no lines.
        val progressLines = buildList {
            // Not run needs all three conditions: nothing checked, nothing counted as not checked,
            // and tier NOT_CHECKED. With checked 0 and notChecked 3, the line is left out and the
            // not-checked count line is shown instead. It never appears together with did not
            // finish, which needs checked above zero.
            if (counts.checked == 0 && counts.notChecked == 0 && check
                    .tier == AnswerCheckTier.NOT_CHECKED
            ) {
                add(plurals.resolve(UiText.CHECK_NOT_RUN))
            }
            if (didNotFinish) add(plurals.resolve(UiText.CHECK_DID_NOT_FINISH))
            // One line per non-zero count.
            if (counts.checked > 0) add(plurals.resolve(UiText.CHECK_COUNT_CHECKED, counts.checked))
            if (counts.supported > 0) add(plurals.resolve(UiText.CHECK_COUNT_SUPPORTED, counts.supported))
            if (counts.unconfirmed > 0) add(plurals.resolve(UiText.CHECK_COUNT_UNCONFIRMED, counts.unconfirmed))
            if (counts.notChecked > 0) {
                add(
                    plurals.resolve(
                        UiText.CHECK_COUNT_NOT_CHECKED,
                        counts.notChecked,
                    ),
                )
            }
            if (counts.contradictedLeft > 0) {
                add(
                    plurals.resolve(
                        UiText.CHECK_COUNT_CONTRADICTED,
                        counts.contradictedLeft,
                    ),
                )
            }
            if (counts.corrected > 0) add(plurals.resolve(UiText.CHECK_COUNT_CORRECTED, counts.corrected))
            if (counts.removed > 0) add(plurals.resolve(UiText.CHECK_COUNT_REMOVED, counts.removed))
        }
        // The lines block is composed only when at least one line exists.
        if (progressLines.isNotEmpty()) DetailLines(progressLines)
        // Every marked passage is listed; only those shown in the text can be tapped.
        if (check.marks.isNotEmpty()) {
            DetailSection(plurals.resolve(UiText.CHECK_MARKED_TITLE)) {
                // The index feeds the per-row test tag, so tags follow list position rather than
                // mark identity.
                check.marks.forEachIndexed { index, mark ->
                    val reachable = shownInText(mark)
                    // Only reachable rows get clickable. Other rows keep the same clip and
                    // padding, so the layout matches either way, and the clip keeps the ripple
                    // inside the small shape.
                    val rowModifier = Modifier
                        .fillMaxWidth()
                        .clip(MaterialTheme.shapes.small)
                        .then(
                            if (reachable) {
                                Modifier.clickable(
                                    onClickLabel =
                                    plurals.resolve(UiText.CHECK_SHOW_IN_TEXT),
                                ) { onShowMark(mark) }
                            } else {
                                Modifier
                            },
                        )
                        .padding(horizontal = 4.dp, vertical = 6.dp)
                        .testTag(UiTestTags.checkSheetMarkKey(index))
                    Row(rowModifier, verticalAlignment = Alignment.Top) {
                        Icon(
                            markIcon(mark.kind),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(16.dp),
                            tint = tint(mark.kind),
                        )
                        Spacer(Modifier.width(8.dp))
                        Column(
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            modifier = Modifier.weight(1f),
                        ) {
                            // The mark text goes through toPlainText before being quoted, and is
                            // cut after three lines.
                            Text(
                                plurals.resolve(UiText.QUOTED_TEXT, toPlainText(mark.text)),
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                plurals.resolve(markLabel(mark.kind)),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The trailing arrow appears only on tappable rows, matching the clickable
                        // modifier above.
                        if (reachable) {
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
        // Provenance lines for the fetched and snippet-only source counts, each added only when
        // non-zero.
        val provenanceLines = buildList {
            if (check.sources.fetched > 0) add(plurals.resolve(UiText.CHECK_SOURCES_FETCHED, check.sources.fetched))
            if (check.sources.snippetOnly > 0) {
                add(
                    plurals.resolve(
                        UiText.CHECK_SOURCES_SNIPPET,
                        check.sources.snippetOnly,
                    ),
                )
            }
        }
        // Sources named by the marks, deduplicated by URL, or by title when the URL is null,
        // keeping first mention.
        val markedSources = distinctSources(check.marks)
        // Mark sources already among the delivered sources are not repeated as chips.
        val unmatchedSources = markedSources.filter { (_, url) -> sources.none { it.url == url } }
        // The section appears when any of its three parts has content; each part checks again
        // inside, so empty parts add nothing.
        if (provenanceLines.isNotEmpty() || sources.isNotEmpty() || unmatchedSources.isNotEmpty()) {
            DetailSection(plurals.resolve(UiText.CHECK_SOURCES_TITLE)) {
                if (provenanceLines.isNotEmpty()) DetailLines(provenanceLines)
                // Delivered sources open through openLink with the current URI handler and a null
                // third argument.
                if (sources.isNotEmpty()) SourceRows(sources) { link -> openLink(link, uriHandler, null) }
                if (unmatchedSources.isNotEmpty()) {
                    // Chips wrap onto further lines when they don't fit the width.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        unmatchedSources.forEach { (title, url) -> SourceChip(title = title, url = url) }
                    }
                }
            }
        }
        // Check notes plus the review lines that parse as a message kind, without the
        // leading bullet, trimmed, non-empty and deduplicated.
        val bullet = "• "
        // Review lines are trimmed and lose the bullet before parsing, so a line with leading
        // spaces before the bullet is still parsed. Lines that don't parse are dropped, and the
        // rest are replaced by their status label.
        val reviewNotes = review
            .map { it.trim().removePrefix(bullet) }
            .filter { AssistantProgress.parse(it) != null }
            .map { statusLabel(it, plurals) }
        // Check notes come first, so distinct keeps a note's position among the check notes when a
        // review label repeats it. The second trim removes whitespace left after the bullet or
        // around labels, and blank results are dropped.
        val notes = (check.notes.map { it.trim().removePrefix(bullet) } + reviewNotes)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (notes.isNotEmpty()) {
            DetailSection(plurals.resolve(UiText.CHECK_NOTES_TITLE)) { DetailLines(notes) }
        }
    }
}

/** Explanation of a single mark; for a contradiction also what the source says and the
 *  source chip, when present. */
@Composable
internal fun MarkExplanation(mark: AnswerMark) {
    // The mark label is always shown; the source excerpt and source chip are shown only for
    // contradictions.
    val plurals = LocalStringResolver.current
    Column(
        modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(plurals.resolve(markLabel(mark.kind)), style = MaterialTheme.typography.bodyLarge)
        if (mark.kind == AnswerMarkKind.CONTRADICTED) {
            // Null or blank excerpts are skipped; a shown excerpt is trimmed and quoted under the
            // source-says heading.
            mark.sourceExcerpt?.takeIf { it.isNotBlank() }?.let { fit ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        plurals.resolve(UiText.FLAG_SOURCE_SAYS),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        plurals.resolve(UiText.QUOTED_TEXT, fit.trim()),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // The chip is tried when either the title or the URL has text. SourceChip may still
            // show nothing if the title is blank and no host can be read from the URL.
            if (!mark.sourceTitle.isNullOrBlank() || !mark.sourceUrl.isNullOrBlank()) {
                SourceChip(title = mark.sourceTitle, url = mark.sourceUrl)
            }
        }
    }
}

/** A source labelled by its title, else by the host of its URL. An https link opens from an
 *  assist chip; anything else is shown as plain text. Nothing is shown without a label. */
@Composable
internal fun SourceChip(title: String?, url: String?) {
    // The label is the trimmed non-empty title, else the host of the URL; otherwise the function
    // returns before composing anything. For example, a blank title with a URL lacking "://"
    // yields an empty host, so nothing is shown.
    val label = title?.trim()?.takeIf { it.isNotEmpty() }
        ?: url?.let(::hostOf)
        ?: return
    val uriHandler = LocalUriHandler.current
    val safeUrl = url?.takeIf { it.startsWith("https://", ignoreCase = true) }
    if (safeUrl == null) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    } else {
        // The chip opens the link through openLink with the local URI handler.
        AssistChip(
            onClick = { openLink(safeUrl, uriHandler, null) },
            label = {
                Text(
                    text = label,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
        )
    }
}

/**
 * A titled group of detail content, with 6 dp between the title and the content.
 */
@Composable
private fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

/**
 * Plain body text lines stacked 4 dp apart, one Text per entry with no wrapping limit.
 */
@Composable
private fun DetailLines(lines: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        lines.forEach { line ->
            Text(
                line,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** Distinct evidence sources across all marks, in order of first mention. */
private fun distinctSources(marks: List<AnswerMark>): List<Pair<String?, String?>> = marks
    .filter { !it.sourceTitle.isNullOrBlank() || !it.sourceUrl.isNullOrBlank() }
    .distinctBy { it.sourceUrl ?: it.sourceTitle }
    .map { m -> m.sourceTitle to m.sourceUrl }

/** Display name for the host of a URL, without the scheme and a leading "www.". */
private fun hostOf(url: String): String? {
    val host = url.substringAfter("://", "").substringBefore('/')
        .removePrefix("www.")
    return host.takeIf { it.isNotBlank() }?.let(HostNames::displayName)
}

/**
 * Each tier maps to an icon and a color getter; the color is resolved later through tint() in the
 * composables that draw the icon.
 */
private fun tierIcon(tier: AnswerCheckTier): TierIcon = when (tier) {
    AnswerCheckTier.VERIFIED -> TierIcon(Icons.Filled.CheckCircle, PrimaryColorGetter)
    AnswerCheckTier.MOSTLY -> TierIcon(
        Icons.Outlined.OutlinedCheckCircle,
        SecondaryPrimaryColorGetter,
    )
    AnswerCheckTier.PARTLY -> TierIcon(Icons.Filled.Warning, TertiaryColorGetter)
    AnswerCheckTier.NOT_CHECKED -> TierIcon(
        Icons.Outlined.Info,
        OnSurfaceVariantColorGetter,
    )
}

/**
 * String key for the tier label shown before the summary, in both the row and the sheet.
 */
private fun tierLabel(tier: AnswerCheckTier) = when (tier) {
    AnswerCheckTier.VERIFIED -> UiText.CHECK_TIER_VERIFIED
    AnswerCheckTier.MOSTLY -> UiText.CHECK_TIER_MOSTLY
    AnswerCheckTier.PARTLY -> UiText.CHECK_TIER_PARTLY
    AnswerCheckTier.NOT_CHECKED -> UiText.CHECK_TIER_NOT_CHECKED
}

/** Icon for a mark kind. */
private fun markIcon(kind: AnswerMarkKind) = when (kind) {
    // Contradictions use the warning icon and unconfirmed passages the info icon, the same icons
    // as the PARTLY and NOT_CHECKED tiers.
    AnswerMarkKind.CONTRADICTED -> Icons.Filled.Warning
    AnswerMarkKind.UNCONFIRMED -> Icons.Outlined.Info
}

/**
 * The mark row tint comes from markColor, so it matches wherever else markColor is used for a
 * kind.
 */
@Composable
private fun tint(kind: AnswerMarkKind): Color = markColor(kind)

/**
 * Contradictions use the theme error color; unconfirmed marks use the muted onSurfaceVariant.
 */
@Composable
internal fun markColor(kind: AnswerMarkKind): Color = when (kind) {
    AnswerMarkKind.CONTRADICTED -> MaterialTheme.colorScheme.error
    AnswerMarkKind.UNCONFIRMED -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * Mark labels reuse the document flag string keys, so a mark and the matching document flag read
 * the same.
 */
private fun markLabel(kind: AnswerMarkKind) = when (kind) {
    AnswerMarkKind.CONTRADICTED -> UiText.DOCUMENT_FLAG_CONTRADICTED
    AnswerMarkKind.UNCONFIRMED -> UiText.DOCUMENT_FLAG_UNCONFIRMED
}

/** Maps a document flag to a mark; any kind other than "contradicted" is unconfirmed. */
internal fun DocumentFlagDto.toAnswerMark(): AnswerMark = AnswerMark(
    text,
    if (kind == "contradicted") AnswerMarkKind.CONTRADICTED else AnswerMarkKind.UNCONFIRMED,
)

/** The marks of this check as document flags; [toAnswerMark] is the inverse. */
internal fun AnswerCheck.toDocumentFlags(): List<DocumentFlagDto> =
    marks.map { mark ->
        DocumentFlagDto(
            mark.text,
            if (mark.kind == AnswerMarkKind.CONTRADICTED) "contradicted" else "unconfirmed",
        )
    }

/** True for the MOSTLY and PARTLY tiers, or when any passage is marked. */
internal fun AnswerCheck.needsDetails(): Boolean = tier == AnswerCheckTier.MOSTLY ||
    tier == AnswerCheckTier.PARTLY ||
    marks.isNotEmpty()
