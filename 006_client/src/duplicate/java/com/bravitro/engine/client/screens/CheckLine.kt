/*
 * Renders the result of an answer check as one tappable summary row, and a bottom sheet that lists
 * the check's counts, marked lines, sources and notes. CheckLine first asks hasVisibleContent
 * whether anything is worth showing. It then draws the tier icon and CheckSummaryText, which
 * builds its wording through summaryText. A tap opens the sheet, which hosts CheckDetails. Tapping
 * a mark in the sheet closes the sheet before the caller's onShowMark runs. Small helpers map
 * tiers and mark kinds to icons, colours and strings, and convert between DocumentFlagDto and
 * AnswerMark.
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
import androidx.compose.material.icons.outlined.CheckCircle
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
import com.bravitro.engine.api.sse.ActivityEvent
import com.bravitro.engine.client.LocalDimens
import com.bravitro.engine.client.LocalStrings
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Alert
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.glassChrome
import com.bravitro.engine.client.screens.state.labelOrSelf

/**
 * One line naming how the answer was checked: the tier icon, the tier label with its facts, and
 * an arrow. Tapping it opens a bottom sheet with the check's details. Draws nothing when the
 * check has nothing to show.
 */
@Composable
fun CheckLine(
    check: AnswerCheck,
    review: List<String>,
    shownInText: (AnswerMark) -> Boolean,
    onShowMark: (AnswerMark) -> Unit,
    modifier: Modifier = Modifier,
    sources: List<SourceItem> = emptyList(),
) {
    // Returning here composes nothing at all, neither the row nor the sheet. A check with an empty
    // ledger still shows when one of the review lines parses as a known ActivityEvent, because the
    // same rule is applied in hasVisibleContent.
    if (!check.hasVisibleContent(review)) return

    val strings = LocalStrings.current
    // The sheet state is keyed on the check, so a check that is not equal to the previous one
    // starts with the sheet closed.
    var showSheet by remember(check) { mutableStateOf(false) }
    // The tier's icon and tint are resolved once here and used for the row's leading icon.
    val tierIcon = tierIcon(check.tier)
    val dims = LocalDimens.current
    Row(
        modifier = modifier
            .glassChrome(dims.contentPadding)
            .fillMaxWidth()
            .heightIn(min = Dimens2.minRowHeight)
            .clip(MaterialTheme.shapes.small)
            .clickable(onClickLabel = strings.text(UiString.CHECK_SHEET_TITLE)) {
                // Only flips local state; the sheet below is composed on the next recomposition.
                showSheet = true
            }
            .padding(horizontal = dims.contentPadding)
            .testTag("engine.session.check_line"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = tierIcon.icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = tierIcon.tint(),
        )
        // The spacer uses the theme dimension, while the icon sizes are fixed in dp.
        Spacer(Modifier.width(dims.iconSpacing))
        // With fill = false the text takes only the width it needs, but it can still shrink and
        // ellipsize so the trailing arrow stays on screen when the summary is long.
        CheckSummaryText(check, strings, Modifier.weight(1f, fill = false))
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // The sheet exists only while showSheet is true; dismissing it by swipe or scrim sets the flag
    // back to false.
    if (showSheet) {
        // The sheet and the row share one state flag, so the row can't open a second sheet while
        // one is showing.
        GlassModalBottomSheet(
            onDismissRequest = { showSheet = false },
            modifier = Modifier.testTag("engine.session.check_sheet"),
        ) {
            // The mark callback is wrapped so the sheet is closed first and then the caller's
            // onShowMark gets the mark, so the text is not left behind an open sheet.
            CheckDetails(
                check = check,
                review = review,
                shownInText = shownInText,
                onShowMark = { mark ->
                    showSheet = false
                    onShowMark(mark)
                },
                sources = sources,
            )
        }
    }
}

/** The one short line: tier label + plain facts. Shared by the check line and the sheet. */
@Composable
private fun CheckSummaryText(
    check: AnswerCheck,
    strings: StringResolver,
    modifier: Modifier = Modifier,
) {
    // The label and the facts get different colours, so both colours are read from the theme
    // before the annotated string is built.
    val onSurface = MaterialTheme.colorScheme.onSurface
    val mute = MaterialTheme.colorScheme.onSurfaceVariant
    val text = buildAnnotatedString {
        withStyle(SpanStyle(color = onSurface)) {
            // The tier label is always present. Only the facts after it can be missing.
            append(strings.text(check.tier.labelKey()))
        }
        // The separator and facts are appended only when summaryText returns non-null, so for
        // example a Not checked tier reads as its bare label.
        summaryText(check, strings)?.let { facts ->
            withStyle(SpanStyle(color = mute)) {
                // A middle dot with a space on each side separates the label from the facts in the
                // muted span.
                append(" \u00b7 ")
                append(facts)
            }
        }
    }
    // Both the row and the sheet header cap the line at two lines and cut the rest with an
    // ellipsis.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.labelLarge,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/** The facts beside the tier label, or null when the tier shows none. */
fun summaryText(check: AnswerCheck, strings: StringResolver): String? {
    // Shared by the row and the sheet header through CheckSummaryText; the facts depend only on
    // the counts, and the tier then decides whether they are used.
    val c = check.counts
    // Flagged lines are the unconfirmed lines plus the contradicted lines that were left in; for
    // example 1 unconfirmed and 2 contradicted give 3.
    val flagged = c.unconfirmed + c.contradictedLeft
    val facts = when {
        // With no assertive lines there is nothing to count coverage against, so there are no
        // facts.
        c.assertive == 0 -> null
        // When every assertive line was checked and some are flagged, the plural flagged-lines
        // string is used: 10 assertive, 10 checked and 3 flagged give the plural form for 3.
        c.assertive == c.checked && flagged > 0 ->
            strings.plural(UiString.CHECK_FACT_LINES_UNCONFIRMED, flagged)

        else -> strings.format(UiString.CHECK_FACT_COVERAGE, c.checked, c.assertive)
    }
    // The when is exhaustive over the tiers, so adding a tier fails to compile until its facts are
    // chosen here.
    return when (check.tier) {
        AnswerCheckTier.VERIFIED,
        AnswerCheckTier.MOSTLY,
        -> facts
        // A complete Partly check with marks points to them; otherwise the facts show.
        AnswerCheckTier.PARTLY ->
            if (check.marks.isNotEmpty() && check.complete) {
                // This replaces the counts entirely; the marked lines themselves are listed in the
                // sheet.
                strings.text(UiString.CHECK_FACT_SEE_MARKED)
            } else {
                facts
            }
        // When some lines were not checked, the supported count is set against all assertive
        // lines, for example 4 supported of 10 assertive, instead of the plain coverage facts.
        AnswerCheckTier.CHECKED_IN_PART ->
            if (c.notChecked > 0) {
                strings.format(
                    UiString.CHECK_FACT_CONFIRMED_REST_NOT_CHECKED,
                    c.supported,
                    c.assertive,
                )
            } else {
                facts
            }
        // Not checked always shows the label alone, whatever the counts say.
        AnswerCheckTier.NOT_CHECKED -> null
    }
}

/**
 * The check's details: the tier line at the top, then the plain facts, the marked lines, the
 * sources and the notes, each only when there is something to show.
 */
@Suppress("LongMethod")
@Composable
fun CheckDetails(
    check: AnswerCheck,
    review: List<String>,
    shownInText: (AnswerMark) -> Boolean,
    onShowMark: (AnswerMark) -> Unit,
    modifier: Modifier = Modifier,
    sources: List<SourceItem> = emptyList(),
) {
    // The URI handler opens source links from the source list and from the chips.
    val strings = LocalStrings.current
    val uriHandler = LocalUriHandler.current
    val tierIcon = tierIcon(check.tier)

    // The column scrolls so that long mark and note lists still fit inside the bottom sheet, and
    // the 12 dp spacing separates the sections.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(
                start = 24.dp,
                end = 24.dp,
                bottom = 32.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The sheet repeats the row's tier icon and summary under its own title, so the header
        // matches the line that was tapped.
        Text(
            text = strings.text(UiString.CHECK_SHEET_TITLE),
            style = MaterialTheme.typography.titleMedium,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = tierIcon.icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = tierIcon.tint(),
            )
            Spacer(Modifier.width(8.dp))
            CheckSummaryText(check, strings)
        }

        // The plain-facts list.
        val counts = check.counts
        // Each fact is added only when it applies, so zero counts never produce a line.
        val summaryLines = buildList {
            // The not-run line needs all three conditions: no checked lines, no not-checked lines
            // and the Not checked tier.
            if (counts.checked == 0 && counts.notChecked == 0 &&
                check.tier == AnswerCheckTier.NOT_CHECKED
            ) {
                add(strings.text(UiString.CHECK_NOT_RUN))
            }
            // Did-not-finish is shown only when the check is incomplete and at least one line was
            // checked; an incomplete check with nothing checked adds no line here.
            if (!check.complete && counts.checked > 0) {
                add(strings.text(UiString.CHECK_DID_NOT_FINISH))
            }
            if (counts.checked > 0) {
                add(strings.format(UiString.CHECK_COUNT_CHECKED, counts.checked))
            }
            if (counts.supported > 0) {
                add(strings.format(UiString.CHECK_COUNT_SUPPORTED, counts.supported))
            }
            if (counts.unconfirmed > 0) {
                add(strings.format(UiString.CHECK_COUNT_UNCONFIRMED, counts.unconfirmed))
            }
            if (counts.notChecked > 0) {
                add(strings.format(UiString.CHECK_COUNT_NOT_CHECKED, counts.notChecked))
            }
            if (counts.contradictedLeft > 0) {
                add(strings.format(UiString.CHECK_COUNT_CONTRADICTED, counts.contradictedLeft))
            }
            if (counts.corrected > 0) {
                add(strings.format(UiString.CHECK_COUNT_CORRECTED, counts.corrected))
            }
            if (counts.removed > 0) {
                add(strings.format(UiString.CHECK_COUNT_REMOVED, counts.removed))
            }
        }
        // An empty list draws no block, so the sheet goes straight from the header to the next
        // section.
        if (summaryLines.isNotEmpty()) DetailLines(summaryLines)

        // The marked-lines section appears only when the check has marks; each row shows its icon,
        // the quoted text and the kind's label.
        if (check.marks.isNotEmpty()) {
            DetailSection(strings.text(UiString.CHECK_MARKED_TITLE)) {
                check.marks.forEachIndexed { index, mark ->
                    val selectable = shownInText(mark)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(MaterialTheme.shapes.small)
                            .then(
                                if (selectable) {
                                    Modifier.clickable(
                                        onClickLabel = strings.text(UiString.CHECK_SHOW_IN_TEXT),
                                    ) { onShowMark(mark) }
                                } else {
                                    Modifier
                                },
                            )
                            .padding(horizontal = 4.dp, vertical = 6.dp)
                            .testTag(UiKeys.checkSheetMark(index)),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            imageVector = markIcon(mark.kind),
                            contentDescription = null,
                            tint = mark.kind.tint(),
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(16.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // The mark's text is turned into plain text and quoted, and cut off
                            // after three lines.
                            Text(
                                text = strings.format(
                                    UiString.QUOTED_TEXT,
                                    toPlainText(mark.text),
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                text = strings.text(mark.kind.markLabelKey()),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        if (selectable) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }

        // Source coverage as plain counts.
        val sourceLines = buildList {
            // Only positive source counts become lines, as in the facts list above.
            if (check.sources.fetched > 0) {
                add(strings.format(UiString.CHECK_SOURCES_FETCHED, check.sources.fetched))
            }
            if (check.sources.snippetOnly > 0) {
                add(strings.format(UiString.CHECK_SOURCES_SNIPPET, check.sources.snippetOnly))
            }
        }
        // Mark sources whose URL already appears in the passed sources list are dropped, so the
        // same link does not show both as a list item and as a chip.
        val flagLinks = check.marks.uniqueSources().filterNot { (_, url) ->
            sources.any { it.url == url }
        }
        // The sources section shows if any one of its three parts has content; each part is then
        // gated on its own.
        if (sourceLines.isNotEmpty() || flagLinks.isNotEmpty() || sources.isNotEmpty()) {
            DetailSection(strings.text(UiString.CHECK_SOURCES_TITLE)) {
                if (sourceLines.isNotEmpty()) DetailLines(sourceLines)
                if (sources.isNotEmpty()) {
                    // Tapping a listed source opens it through the same openLink call the chips
                    // use.
                    SourceList(sources) { openLink(it, uriHandler, null) }
                }
                if (flagLinks.isNotEmpty()) {
                    // Chips wrap onto more rows when they don't fit across the sheet.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        flagLinks.forEach { (title, url) ->
                            SourceChip(title, url)
                        }
                    }
                }
            }
        }

        // Only log lines that parse as known keys are kept, each in its human wording; with the
        // check's notes they form one trail under a single heading.
        val logLines = review.map { it.trim().removePrefix("• ") }
            .filter { ActivityEvent.parse(it) != null }
            .map { it.labelOrSelf(strings) }
        // Notes come first, then the labelled log lines; after trimming, empty lines are dropped
        // and exact duplicates collapse to their first occurrence, so a note worded the same as a
        // log label appears once.
        val RawTrail = (check.notes.map { it.trim().removePrefix("• ") } + logLines)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        // The notes heading shows only when at least one line is left after filtering.
        if (RawTrail.isNotEmpty()) {
            DetailSection(strings.text(UiString.CHECK_NOTES_TITLE)) { DetailLines(RawTrail) }
        }
    }
}

/**
 * A document mark explained: its plain-language status and, when the mark is contradicted, the
 * source's words and the source as a chip.
 */
@Composable
fun MarkExplanation(mark: AnswerMark) {
    // Draws one mark's explanation with the same side and bottom padding as the check sheet.
    val strings = LocalStrings.current
    Column(
        modifier = Modifier
            .padding(
                start = 24.dp,
                end = 24.dp,
                top = 0.dp,
                bottom = 32.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Every mark shows its kind's label; the source details below are added only for
        // contradicted marks.
        Text(
            text = strings.text(mark.kind.markLabelKey()),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Unconfirmed marks show the label only, even when they carry a source title, URL or
        // excerpt.
        if (mark.kind == AnswerMarkKind.CONTRADICTED) {
            // The excerpt is trimmed, and a null or blank excerpt draws no block at all.
            mark.sourceExcerpt?.trim()?.takeIf { it.isNotEmpty() }?.let { excerpt ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = strings.text(UiString.FLAG_SOURCE_SAYS),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = strings.format(UiString.QUOTED_TEXT, excerpt),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // The chip is requested when either the title or the URL is non-blank; SourceChip may
            // still draw nothing if the URL yields no host label.
            if (!mark.sourceTitle.isNullOrBlank() || !mark.sourceUrl.isNullOrBlank()) {
                SourceChip(mark.sourceTitle, mark.sourceUrl)
            }
        }
    }
}

/**
 * Draws a source as a tappable chip for an https link, or as muted text for any other link or a
 * title alone.
 */
@Composable
fun SourceChip(title: String?, url: String?) {
    // The label is the trimmed title, else the URL's host label. If neither exists the function
    // returns before composing anything.
    val label = title?.trim()?.takeIf { it.isNotEmpty() }
        ?: url?.let { domainLabel(it) }
        ?: return
    val uriHandler = LocalUriHandler.current
    val openUrl = url?.takeIf { it.startsWith("https://", ignoreCase = true) }
    if (openUrl == null) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    } else {
        // The chip opens the link through the same openLink call the source list uses.
        AssistChip(
            onClick = { openLink(openUrl, uriHandler, null) },
            label = { Text(text = label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        )
    }
}

/**
 * Puts a section title above its content with 6 dp between the items.
 */
@Composable
private fun DetailSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every sheet section except the marks rows shares this title style and spacing.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
        )
        content()
    }
}

/**
 * Shows each string as its own body-text line, 4 dp apart.
 */
@Composable
private fun DetailLines(lines: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Lines are drawn in list order with no bullets or numbering added.
        lines.forEach { line ->
            Text(text = line, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Unique (title, url) pairs behind the marks' flags, keyed by URL, else by title. */
private fun List<AnswerMark>.uniqueSources(): List<Pair<String?, String?>> = this
    .filter { !it.sourceTitle.isNullOrBlank() || !it.sourceUrl.isNullOrBlank() }
    .distinctBy { it.sourceUrl ?: it.sourceTitle }
    .map { it.sourceTitle to it.sourceUrl }

/** Bare host label for link affordances. */
private fun domainLabel(url: String): String? {
    val host = url.substringAfter("://", "").substringBefore('/').removePrefix("www.")
    // A blank host gives null, and any other host is passed to HostNames.label for its display
    // form.
    return host.takeIf { it.isNotBlank() }?.let(HostNames::label)
}

/**
 * Each tier gets an icon and a lambda that reads the theme colour; TierIcon's tint() runs that
 * lambda inside composition.
 */
private fun tierIcon(tier: AnswerCheckTier): TierIcon = when (tier) {
    // Mostly uses the outlined form of the same check icon with 70 percent alpha; Partly switches
    // to the alert icon in the tertiary colour.
    AnswerCheckTier.VERIFIED -> TierIcon(Icons.Filled.CheckCircle) { MaterialTheme.colorScheme.primary }
    AnswerCheckTier.MOSTLY -> TierIcon(Icons.Outlined.CheckCircle) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
    }
    AnswerCheckTier.PARTLY -> TierIcon(Icons.Filled.Alert) { MaterialTheme.colorScheme.tertiary }
    // Checked in part and Not checked both use muted colours, with Not checked also faded to 70
    // percent alpha.
    AnswerCheckTier.CHECKED_IN_PART -> TierIcon(Icons.Outlined.CheckCircle) {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    AnswerCheckTier.NOT_CHECKED -> TierIcon(Icons.Outlined.Info) {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
    }
}

/**
 * Maps each tier to its label string; the when is exhaustive, so a new tier needs an entry here
 * too.
 */
private fun AnswerCheckTier.labelKey(): UiString = when (this) {
    AnswerCheckTier.VERIFIED -> UiString.CHECK_TIER_VERIFIED
    AnswerCheckTier.MOSTLY -> UiString.CHECK_TIER_MOSTLY
    AnswerCheckTier.PARTLY -> UiString.CHECK_TIER_PARTLY
    AnswerCheckTier.CHECKED_IN_PART -> UiString.CHECK_TIER_CHECKED_IN_PART
    AnswerCheckTier.NOT_CHECKED -> UiString.CHECK_TIER_NOT_CHECKED
}

/** Row icon for a mark: the alert icon for contradicted, info for unconfirmed. */
private fun markIcon(kind: AnswerMarkKind) = when (kind) {
    // The same alert icon marks the Partly tier, while the info icon is shared with the Not
    // checked tier.
    AnswerMarkKind.CONTRADICTED -> Icons.Filled.Alert
    AnswerMarkKind.UNCONFIRMED -> Icons.Outlined.Info
}

/**
 * Delegates to markColor so mark rows and other callers use the same colour for a kind.
 */
@Composable
private fun AnswerMarkKind.tint(): Color = markColor(this)

/** The colour of a mark kind. */
@Composable
fun markColor(kind: AnswerMarkKind): Color = when (kind) {
    // Contradicted marks take the error colour, and unconfirmed ones the muted variant colour.
    AnswerMarkKind.CONTRADICTED -> MaterialTheme.colorScheme.error
    AnswerMarkKind.UNCONFIRMED -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * These label keys come from the document-flag strings, so the sheet rows and MarkExplanation use
 * the same wording.
 */
private fun AnswerMarkKind.markLabelKey(): UiString = when (this) {
    AnswerMarkKind.CONTRADICTED -> UiString.DOCUMENT_FLAG_CONTRADICTED
    AnswerMarkKind.UNCONFIRMED -> UiString.DOCUMENT_FLAG_UNCONFIRMED
}

/** Turns a document flag into a mark; any kind other than "contradicted" counts as unconfirmed. */
fun DocumentFlagDto.toMark(): AnswerMark = AnswerMark(
    text = text,
    kind = if (kind == "contradicted") {
        // The match is exact and case-sensitive, so a kind such as Contradicted with a capital
        // letter becomes unconfirmed.
        AnswerMarkKind.CONTRADICTED
    } else {
        AnswerMarkKind.UNCONFIRMED
    },
)

/**
 * This is the inverse of toMark and writes only the two lowercase kinds, so a flag with any other
 * kind comes back as unconfirmed after a round trip.
 */
fun AnswerCheck.toFlags(): List<DocumentFlagDto> = marks.map { mark ->
    DocumentFlagDto(
        text = mark.text,
        kind = if (mark.kind == AnswerMarkKind.CONTRADICTED) "contradicted" else "unconfirmed",
    )
}

/**
 * A check is worth a line when its ledger has something to show, or when one of the log lines
 * (without its "• " prefix) is a known key.
 */
fun AnswerCheck.hasVisibleContent(logLines: List<String> = emptyList()): Boolean {
    // Any one of these parts of the ledger is enough: assertive lines, marks, notes, corrections,
    // removals, unanswered asks or a non-null rest.
    val ledgerVisible = counts.assertive > 0 ||
        marks.isNotEmpty() ||
        notes.isNotEmpty() ||
        counts.corrected > 0 ||
        counts.removed > 0 ||
        unansweredAsks.isNotEmpty() ||
        rest != null
    // Log lines are checked only when the ledger shows nothing. They get the same trimming, prefix
    // removal and ActivityEvent parsing that the sheet applies to its log trail.
    return ledgerVisible || logLines.any {
        ActivityEvent.parse(it.trim().removePrefix("• ")) != null
    }
}

/** A Mostly or Partly tier, or any marked line. */
fun AnswerCheck.needsReview(): Boolean = tier == AnswerCheckTier.MOSTLY ||
    tier == AnswerCheckTier.PARTLY ||
    marks.isNotEmpty()
