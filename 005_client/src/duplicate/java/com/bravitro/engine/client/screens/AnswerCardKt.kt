/*
 * Renders one answer as a Compose card: a markdown body, an optional header showing either run
 * steps or a status mark, an optional check line, and, once streaming ends, a row of actions.
 * AnswerCard turns the spec's text into a ParsedLinkBlock. It skips the link scan while text is
 * still streaming. It feeds the parsed content, the marks and a focus state into MarkdownText.
 * CheckLine writes back into that focus state to highlight a mark in the body. AnswerActionRow
 * builds copy, read-aloud, share, overflow-menu and sources controls from the same spec and parse,
 * using the meta-line and menu helpers below.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.api.common.MarkerPatterns
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.LocalSpeechReader
import com.bravitro.engine.client.platform.buildDocument
import com.bravitro.engine.client.platform.rememberShareText
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.screens.state.formatDuration
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.effortLabel
import com.bravitro.engine.client.theme.CopyText
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.ReadAloud
import com.bravitro.engine.client.theme.StopPlayback
import com.bravitro.engine.client.theme.outdentStart
import kotlinx.coroutines.launch
import kotlin.time.Instant

/**
 * Answer rendering: markdown body (optionally selectable), an optional run-steps row or
 * status mark, the check line, and, once the answer has settled, the action row.
 */
@Composable
fun AnswerCard(
    spec: AnswerCardSpec,
    modifier: Modifier = Modifier,
) {
    val plainText = spec.text.replace("\u258d", "")
    // Keyed on both text and streaming, so when streaming ends with unchanged text the block is
    // parsed again and links and source items appear.
    val parsed = remember(spec.text, spec.streaming) {
        // While streaming, skip the link-block scan.
        if (spec.streaming) {
            // The raw text stands in as content, with no links and no source items, so no sources
            // pill or link targets exist while streaming.
            ParsedLinkBlock(spec.text, emptyList(), emptyList(), false)
        } else {
            parseLinkBlock(spec.text)
        }
    }
    // Any of these means the card's content is still changing, so the card is marked as a polite
    // live region and accessibility services announce updates.
    val live = spec.streaming || spec.statusMark != null || spec.runSteps != null
    val spacing = LocalSpacing.current

    Box(
        modifier = modifier
            .fillMaxWidth()
            .semantics { if (live) liveRegion = LiveRegionMode.Polite }
            .testTag(spec.testTag),
    ) {
        // A streaming answer gets a different bottom padding than a settled card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = spacing.small, bottom = if (spec.streaming) spacing.streamingBottom else spacing.cardBottom),
        ) {
            val density = LocalDensity.current
            // Last measured height of the status header, kept so the body does not jump once it goes away.
            var headerHeight by remember { mutableStateOf<Dp?>(null) }
            val statusMark = spec.statusMark
            val runSteps = spec.runSteps
            // With no header, the spacer reuses the last measured header height, e.g. 32dp plus
            // 8dp medium spacing gives 40dp, matching the header box plus its spacer. headerHeight
            // is never reset to null, so once a header has been shown this spacer stays. Before
            // any header appears there is no spacer.
            if (runSteps == null && statusMark == null) {
                headerHeight?.let { height ->
                    Spacer(Modifier.height(height + spacing.medium))
                }
            } else {
                // onSizeChanged reports pixels, which are converted to Dp through the current
                // density.
                Box(
                    modifier = Modifier.onSizeChanged { headerHeight = with(density) { it.height.toDp() } },
                ) {
                    // Run steps win when both run steps and a status mark are set.
                    if (runSteps != null) {
                        RunStepsIndicator(runSteps)
                    } else if (statusMark != null) {
                        AnswerStatusMark(statusMark)
                    }
                }
                Spacer(Modifier.height(spacing.medium))
            }

            // A present check supplies the marks even if its list is empty; only without a check
            // are the spec's flags mapped into marks.
            val marks = remember(spec.check, spec.flags) {
                spec.check?.marks ?: spec.flags.map { it.toAnswerMark() }
            }
            // Keyed on the text, so any highlight is cleared when the answer text changes.
            var focus by remember(spec.text) { mutableStateOf<MarkFocus?>(null) }

            // Held as a lambda so the same body call can be wrapped in SelectionContainer or used
            // bare.
            val bodyContent = @Composable {
                MarkdownText(
                    parsed.content,
                    marks = marks,
                    focus = focus,
                    streaming = spec.streaming,
                    links = parsed.links,
                )
            }
            if (spec.selectable) SelectionContainer { bodyContent() } else bodyContent()

            // The first click sets sequence 1 and later clicks 2, 3 and so on, so clicking the
            // same mark twice still yields a new MarkFocus value.
            spec.check?.let { check ->
                CheckLine(
                    check,
                    spec.contradictions,
                    { mark -> containsMark(parsed.content, mark) },
                    // A fresh sequence number re-triggers focus on the same mark.
                    { mark -> focus = MarkFocus(mark, (focus?.sequence ?: 0) + 1) },
                    Modifier.padding(top = spacing.sectionTop),
                    parsed.sourceItems,
                )
            }
            // The actions appear only after streaming, so the parse they receive is always the
            // full link-block parse.
            if (!spec.streaming) {
                AnswerActionRow(
                    spec = spec,
                    plain = plainText,
                    sources = parsed,
                )
            }
        }
    }
}

/**
 * A pill-shaped chip (50 percent corner radius) with a spinner tinted in the container's content
 * color next to the mark text.
 */
@Composable
private fun AnswerStatusMark(mark: String) {
    val spacing = LocalSpacing.current
    val containerColor = MaterialTheme.colorScheme.secondaryContainer
    val contentColor = MaterialTheme.colorScheme.onSecondaryContainer
    Surface(
        shape = RoundedCornerShape(50),
        color = containerColor,
        contentColor = contentColor,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = spacing.medium, vertical = spacing.small),
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StatusSpinner(
                MaterialTheme.typography.labelLarge,
                0.6f,
                MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Text(
                text = mark,
                modifier = Modifier.testTag("engine.session_detail.document_checking"),
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Buttons are laid out in a fixed order: copy; listen, only when a speech reader is provided;
 * share, only when rememberShareText yields a function; then the meta and overflow row; then the
 * sources pill, only when sources exist.
 */
@Composable
private fun AnswerActionRow(
    spec: AnswerCardSpec,
    plain: String,
    sources: ParsedLinkBlock,
) {
    val strings = LocalStringResolver.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val reader = LocalSpeechReader.current
    val share = rememberShareText()

    // All icons in the row inherit onSurfaceVariant as their tint through LocalContentColor.
    CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        val buttonModifier = Modifier.size(LayoutDimens.minTouchTarget)
        // The outdent equals the gap between the icon and the edge of its touch target. For
        // example, a 48dp target with a 24dp icon gives 12dp.
        Row(
            // Pulls the row back so the first icon lines up with the body text.
            modifier = Modifier
                .outdentStart((LayoutDimens.minTouchTarget - iconSize) / 2)
                .fillMaxWidth()
                .testTag("engine.answer.action_row"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clipboard work is passed as a coroutine block and launched in this composition's
            // scope, because the click handler itself is not suspending.
            IconButton(
                onClick = { scope.launch(block = ClipboardCopy(clipboard, plain)) },
                modifier = buttonModifier.testTag(spec.copyTag),
            ) {
                Icon(
                    Icons.Filled.CopyText,
                    strings.resolve(UiText.CARD_ACTION_COPY),
                    Modifier.size(iconSize),
                )
            }
            reader?.let { speech ->
                val speakingId by speech.speakingId.collectAsState()
                // The id ties the reader's current utterance to this card and this text, so the
                // button can tell whether this card is the one speaking. If the text changes, the
                // id changes too.
                val utteranceId = remember(spec.testTag, plain) { spec.testTag + ":" + plain.hashCode() }
                val speaking = speakingId == utteranceId
                IconButton(
                    onClick = {
                        if (speaking) {
                            speech.stop()
                        } else {
                            // Speech reads the parsed content with markers stripped and markdown
                            // flattened, not the copied plain text.
                            speech.speak(utteranceId, stripMarkers(sources.content))
                        }
                    },
                    modifier = buttonModifier.testTag("engine.answer.listen"),
                ) {
                    Icon(
                        if (speaking) Icons.Filled.StopPlayback else Icons.AutoMirrored.Outlined.ReadAloud,
                        strings.resolve(if (speaking) UiText.STOP else UiText.CARD_ACTION_LISTEN),
                        Modifier.size(iconSize),
                    )
                }
            }
            // The share title comes from the markdown title in the plain text, or is empty when
            // none is found.
            share?.let { shareText ->
                IconButton(
                    onClick = {
                        val title = MarkdownDocumentHelper.extractTitle(plain) ?: ""
                        shareText(plain, title)
                    },
                    modifier = buttonModifier.testTag("engine.card.actions.share"),
                ) {
                    Icon(
                        Icons.Outlined.Share,
                        strings.resolve(UiText.CARD_ACTION_SHARE),
                        Modifier.size(iconSize),
                    )
                }
            }
            // Meta lines and overflow items are computed by the helpers below on each
            // recomposition.
            CardActionRow(
                metaLines = answerMetaLines(spec.actions.meta),
                menuItems = answerMenuItems(spec),
                compact = true,
            )
            if (sources.sourceItems.isNotEmpty()) {
                SourcesPill(sources.sourceItems)
            }
        }
    }
}

/** Meta lines under the answer: start time and the effort/duration line; empty without meta. */
@Composable
private fun answerMetaLines(meta: AnswerMeta?): List<CardMetaLine> {
    // Without meta there is nothing to show, and LocalStringResolver is not read.
    if (meta == null) return emptyList()
    // The time line needs only a start; the duration needs both start and end, e.g. start 1000 and
    // end 4500 pass 3500 to formatDuration.
    val strings = LocalStringResolver.current
    val time = meta.startedAtMs?.let {
        formatDateTime(Instant.fromEpochMilliseconds(it), strings = strings)
    }
    val duration = meta.startedAtMs?.let { start -> meta.endedAtMs?.let { formatDuration(it - start) } }
    // Effort and duration share one "used" line; without effort the duration alone is shown.
    val used = meta.effort?.let { effort ->
        strings.format(
            UiText.ANSWER_META_USED,
            listOfNotNull(effortLabel(effort, strings), duration).joinToString(" · "),
        )
    } ?: duration?.let { strings.format(UiText.ANSWER_META_TOOK, it) }
    // Lines come in the order time then used. Missing ones are dropped, so meta with no usable
    // fields also yields an empty list.
    return listOfNotNull(
        time?.let { CardMetaLine(it, "engine.answer.meta.time") },
        used?.let { CardMetaLine(it, "engine.answer.meta.used") },
    )
}

/** Overflow menu: retry, go deeper, the spec's extra items, then the report item. */
@Composable
private fun answerMenuItems(spec: AnswerCardSpec): List<CardAction> {
    // Each item is present only when its callback or target exists. reportCardAction may return
    // nothing, in which case the report item is dropped.
    val strings = LocalStringResolver.current
    val retry = spec.actions.retry?.let { onRetry ->
        CardAction(strings.resolve(UiText.RETRY), "engine.answer.retry", onRetry)
    }
    val deeper = spec.actions.goDeeper?.let { goDeeper ->
        CardAction(
            strings.format(UiText.ANSWER_GO_DEEPER, effortLabel(goDeeper.effort, strings)),
            "engine.answer.go_deeper",
            goDeeper.onClick,
        )
    }
    return listOfNotNull(retry, deeper) +
        spec.actions.extraItems +
        listOfNotNull(reportCardAction(spec.reportTarget, spec.reportContext))
}

/** Pill that opens a bottom sheet listing the answer's sources. */
@Composable
private fun SourcesPill(items: List<SourceItem>) {
    val strings = LocalStringResolver.current
    val uriHandler = LocalUriHandler.current
    val spacing = LocalSpacing.current
    // Keyed on the items, so a new source list starts with the sheet closed.
    var open by remember(items) { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(role = Role.Button) { open = true }
            .heightIn(min = LayoutDimens.minTouchTarget)
            .padding(horizontal = spacing.medium)
            .testTag("engine.answer.sources"),
        horizontalArrangement = Arrangement.spacedBy(spacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SiteIconStack(emptyList())
        Text(
            text = strings.resolve(UiText.CHECK_SOURCES_TITLE),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }

    // The sheet stays composed while open is true; dismissing it sets open back to false.
    if (open) {
        GlassModalBottomSheet(
            onDismissRequest = { open = false },
            modifier = Modifier.testTag("engine.answer.sources_sheet"),
        ) {
            // The sheet is closed before the link is opened through the platform URI handler.
            SourcesPillSheetContent(items) { href: String ->
                open = false
                openLink(href, uriHandler, null)
            }
        }
    }
}

/** Plain text for reading aloud: markers removed, markdown flattened. */
private fun stripMarkers(text: String): String =
    buildDocument(text.replace(markerRegex, "").replace(MarkerPatterns.secondaryMarker, ""), "")
        .toPlainText()

/**
 * Both this pattern and the secondary marker pattern are removed by stripMarkers before the text
 * is flattened for speech.
 */
private val markerRegex = MarkerPatterns.primaryMarker

/**
 * Shared by every action icon and by the outdent calculation, so changing it keeps the first icon
 * aligned with the body.
 */
private val iconSize = LayoutDimens.actionIconSize
