/*
 * Draws one assistant answer card and its action row. AnswerCard keeps the raw text while an
 * answer streams and parses sources only once it has finished; the finished answer then feeds the
 * markdown body, code files, check line, action row and sources pill. A status row (progress, else
 * status mark) sits on top, and its last measured height is reserved after it disappears.
 * Selecting a check mark stores a MarkSelection that MarkdownBody receives as its focus. Copy,
 * share, speech and the menu read the card's spec; the sources sheet opens from a pill.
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.style.TextOverflow

import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.api.session.AnswerMark
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.platform.LocalSpeechReader
import com.bravitro.engine.client.platform.rememberShareText
import com.bravitro.engine.client.platform.setClipboardText
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.theme.Copy
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.Listen
import com.bravitro.engine.client.theme.Stop
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.negativeMarginModifier
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.screens.state.formatDuration
import com.bravitro.engine.client.screens.code.CodeFilesSection

import kotlin.time.Instant

import kotlinx.coroutines.launch

/**
 * Renders an assistant answer. While it streams or shows a status, the card is a polite live region.
 */
@Composable
internal fun AnswerCard(spec: AnswerCardSpec, modifier: Modifier = Modifier) {
    // Every ▍ character is removed here; copy, share, the speech utterance id and code-file
    // parsing use this cleaned text, while the markdown and speech content come from answer.body.
    val body = spec.content.replace("▍", "")
    // While streaming, the content is wrapped unparsed with empty lists so source parsing is
    // skipped on every chunk; parseSources runs once per finished content and is cached until
    // content or streaming changes.
    val answer = remember(spec.content, spec.streaming) {
        if (spec.streaming) {
            AnswerState(spec.content, emptyList(), emptyList(), false)
        } else {
            parseSources(spec.content)
        }
    }
    // The live region is set whenever any status is showing, including plain streaming with no
    // mark or progress.
    val hasStatus = spec.streaming || spec.statusMark != null || spec.progress != null
    val spacing = LocalSpacing.current

    Box(
        modifier.fillMaxWidth()
            .semantics { if (hasStatus) liveRegion = LiveRegionMode.Polite }
            .testTag(spec.testTag),
        contentAlignment = Alignment.TopStart,
    ) {
        // The bottom padding switches between streamingBottom and cardBottom depending on whether
        // the answer is still streaming.
        Column(
            Modifier.fillMaxWidth().padding(top = spacing.tight, bottom = if (spec.streaming) spacing.streamingBottom else spacing.cardBottom),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // Last measured height of the status row; once the status is gone, a spacer of the same height
            // keeps the body from jumping up.
            val density = LocalDensity.current
            // Stays null until a status row has been measured, so an answer that never showed a
            // status gets no reserved space.
            var measuredHeight by remember { mutableStateOf<Dp?>(null) }
            // Progress takes priority: when both progress and statusMark are set, only
            // RunStepsIndicator is drawn.
            if (spec.progress != null || spec.statusMark != null) {
                Box(Modifier.onSizeChanged { measuredHeight = with(density) { it.height.toDp() } }) {
                    if (spec.progress != null) {
                        RunStepsIndicator(spec.progress)
                    } else if (spec.statusMark != null) {
                        AnswerStatusMark(spec.statusMark)
                    }
                }
                Spacer(Modifier.height(spacing.gap))
            } else {
                // The reserved spacer adds the same gap that followed the status row. For example,
                // a 32dp status and an 8dp gap keep 40dp of space.
                measuredHeight?.let { Spacer(Modifier.height(it + spacing.gap)) }
            }
            // Marks from the check win; the flags are mapped to AnswerMark only when there is no
            // check.
            val marks = remember(spec.check, spec.flags) { spec.check?.marks ?: spec.flags.map { it.toAnswerMark() } }
            // The selection is keyed on content, so new answer text clears any focused mark.
            val selectedMark = remember(spec.content) { mutableStateOf<MarkSelection?>(null) }
            // Wrapping the body in a lambda lets the same call run inside or outside
            // SelectionContainer without duplicating its arguments.
            val markdown = @Composable {
                MarkdownBody(
                    content = answer.body,
                    marks = marks,
                    focus = selectedMark.value,
                    streaming = spec.streaming,
                    sources = answer.entries,
                )
            }
            if (spec.selectable) SelectionContainer { markdown() } else markdown()
            if (!spec.streaming) {
                // Code files are parsed only for a finished answer and are cached per cleaned
                // body.
                val codeFiles = remember(body) { FencedFileParser.parse(body).files }
                CodeFilesSection(codeFiles, modifier = Modifier.padding(top = spacing.sectionGap))
            }
            spec.check?.let { check ->
                val matches = remember(answer) { { mark: AnswerMark -> containsAnswerMark(answer.body, mark) } }
                // Keyed on the state holder, which is recreated when content changes, so the
                // generation restarts from null after new content.
                val selectMark = remember(selectedMark) {
                    { mark: AnswerMark ->
                        val current = selectedMark.value
                        // Each selection bumps the generation, so tapping the same mark twice
                        // gives generation 1 and then 2 and produces two different selections.
                        selectedMark.value = MarkSelection(mark, generation = (current?.generation ?: 0) + 1)
                    }
                }
                CheckLine(
                    check = check,
                    review = spec.review,
                    shownInText = matches,
                    onShowMark = selectMark,
                    modifier = Modifier.padding(top = spacing.sectionGap),
                    sources = answer.items,
                )
            }
            // Actions appear only after streaming ends, so copy, share and listen never act on
            // partial text.
            if (!spec.streaming) AnswerActionRow(spec, body, answer)
        }
    }
}

/** Status pill: typing dots followed by the status text. */
@Composable private fun AnswerStatusMark(text: String) {
    val spacing = LocalSpacing.current
    // A 50 percent corner radius gives the pill fully rounded ends at any height.
    Surface(
        shape = RoundedCornerShape(percent = 50),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = spacing.gap, vertical = spacing.tight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(spacing.gap),
        ) {
            // The dots take the pill's foreground color and the status text style.
            TypingDots(MaterialTheme.typography.labelLarge, 0.6f, MaterialTheme.colorScheme.onSecondaryContainer)
            Text(text, Modifier.testTag("engine.session_detail.document_checking"), style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** Actions under a finished answer: copy, listen when speech is available, share when supported, the overflow
 *  menu, and the sources pill when the answer has sources. */
@Composable private fun AnswerActionRow(spec: AnswerCardSpec, body: String, answer: AnswerState) {
    val strings = LocalStringResolver.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val platform = LocalSpeechReader.current
    val share = rememberShareText()
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurfaceVariant) {
        // This is the gap between a centered icon and the edge of its touch target; a 48dp target
        // with a 24dp icon gives 12dp.
        val iconSpacing = (LayoutDimens.minTouchTarget - cardIconSize) / 2
        val actionSize = Modifier.size(LayoutDimens.minTouchTarget).hoverHandCursor()
        val actionInset = Modifier.negativeMarginModifier(iconSpacing)
        val actionRow = actionInset.fillMaxWidth().testTag("engine.answer.action_row")
        Row(
            modifier = actionRow,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The clipboard write runs in the remembered coroutine scope and copies the cleaned
            // body.
            IconButton(
                onClick = { scope.launch { clipboard.setClipboardText(body) } },
                modifier = actionSize.testTag(spec.copyTestTag),
            ) {
                Icon(imageVector = Icons.Filled.Copy,
                    contentDescription = strings.resolve(UiString.CARD_ACTION_COPY),
                    modifier = Modifier.size(cardIconSize))
            }
            // The listen button exists only when a speech reader is provided.
            platform?.let { tts ->
                val speakingId by tts.state().collectAsState()
                // Built from the card's test tag and the body hash; for example tag "a" and hash
                // 42 give "a:42". Another card speaking therefore leaves this one showing Listen.
                val utteranceId = remember(spec.testTag, body) { "${spec.testTag}:${body.hashCode()}" }
                val isSpeaking = speakingId == utteranceId
                // The button toggles: it stops speech when this card is speaking, otherwise it
                // speaks the normalized answer body.
                IconButton(
                    onClick = {
                        if (isSpeaking) tts.stop()
                        else tts.speak(utteranceId, answer.body.normalizeAssistiveText())
                    },
                    modifier = actionSize.testTag("engine.answer.listen"),
                ) {
                    Icon(
                        imageVector = if (isSpeaking) Icons.Filled.Stop else Icons.AutoMirrored.Outlined.Listen,
                        contentDescription = strings.resolve(if (isSpeaking) UiString.STOP else UiString.CARD_ACTION_LISTEN),
                        modifier = Modifier.size(cardIconSize),
                    )
                }
            }
            // Sharing is shown only where rememberShareText returns a function.
            if (share != null) {
                // When no title can be extracted from the body, an empty string is passed as the
                // title.
                IconButton(onClick = { share(body, MarkdownDocumentHelper.extractTitle(body) ?: "") }, modifier = actionSize.testTag("engine.card.actions.share")) {
                    Icon(imageVector = Icons.Outlined.Share, contentDescription = strings.resolve(UiString.CARD_ACTION_SHARE),
                        modifier = Modifier.size(cardIconSize))
                }
            }
            // The menu receives the meta lines and actions built below and is shown in its compact
            // form.
            CardActionsMenu(
                meta = answerMetaLines(spec.actions.meta),
                extraActions = answerMenuItems(spec),
                compact = true,
            )
            // The pill appears only when parsing found source items.
            if (answer.items.isNotEmpty()) SourcesPill(answer.items)
        }
    }
}

/** Meta lines for the action row: completion time, and effort with reply duration. */
@Composable private fun answerMetaLines(meta: AnswerMeta?): List<CardMeta> {
    // Missing meta yields an empty list, so the menu shows no meta lines.
    if (meta == null) return emptyList()
    val strings = LocalStringResolver.current
    val time = meta.endedAtMs?.let { formatDateTime(Instant.fromEpochMilliseconds(it), e = strings) }
    val effort = meta.firstWordMs?.let { formatDuration(it) }
    // With an effort set, its label and the optional duration are joined by " · " (for example
    // "High · 3s") into the used string. With only a duration, the took string is used. With
    // neither, there is no usage line.
    val usage = meta.effort?.let { strings.resolve(UiString.ANSWER_META_USED, listOfNotNull(labelFor(it, strings), effort).joinToString(" · ")) }
        ?: effort?.let { strings.resolve(UiString.ANSWER_META_TOOK, it) }
    // Only lines that could be built are kept, so the result has zero, one or two entries, with
    // time first.
    return listOfNotNull(
        time?.let { CardMeta(it, "engine.answer.meta.time") },
        usage?.let { CardMeta(it, "engine.answer.meta.used") },
    )
}

/** Overflow menu items: retry, go deeper, the spec's extra actions and the report entry. */
@Composable private fun answerMenuItems(spec: AnswerCardSpec): List<CardAction> {
    val strings = LocalStringResolver.current
    val retry = spec.actions.onRetry
    val deepen = spec.actions.deeper
    // The order is fixed: retry, go deeper, the spec's extra actions, then the report entry;
    // absent or null items are dropped.
    return listOfNotNull(
        retry?.let { CardAction(strings.resolve(UiString.RETRY), "engine.answer.retry", it) },
        deepen?.let { CardAction(strings.resolve(UiString.ANSWER_GO_DEEPER, labelFor(it.effort, strings)), "engine.answer.go_deeper", it.onClick) },
    ) + spec.actions.extra + listOfNotNull(reportCardAction(spec.reportKind, spec.reportTargetId))
}

/** Pill that opens the answer's sources in a bottom sheet. */
@Composable private fun SourcesPill(sources: List<SourceItem>) {
    val strings = LocalStringResolver.current
    val uriHandler = LocalUriHandler.current
    val spacing = LocalSpacing.current
    // Keyed on the sources, so a new source list closes an open sheet.
    var showSources by remember(sources) { mutableStateOf(false) }
    val pillShape = RoundedCornerShape(percent = 50)
    val compactHeight = LayoutDimens.minTouchTarget
    val horizontalPadding = spacing.gap
    // Clipping comes before clickable so the press feedback follows the pill shape, and the
    // padding sits inside the click area, which is at least a touch target tall.
    val pillModifier = Modifier.clip(pillShape).hoverHandCursor()
        .clickable(role = Role.Button) { showSources = true }
        .heightIn(min = compactHeight)
        .padding(horizontal = horizontalPadding)
        .testTag("engine.answer.sources")
    Row(
        modifier = pillModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(horizontalPadding),
    ) {
        SiteIconStack(emptyList())
        Text(strings.resolve(UiString.CHECK_SOURCES_TITLE), style = MaterialTheme.typography.labelLarge, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
    }
    if (showSources) {
        // Choosing a source closes the sheet before opening its link.
        val openSource = { uri: String -> showSources = false; openLink(uri, uriHandler, null) }
        GlassModalBottomSheet(
            onDismissRequest = { showSources = false },
            modifier = Modifier.testTag("engine.answer.sources_sheet"),
        ) { SourcesSheetContent(sources, openSource) }
    }
}

/** Strips invisible characters and markup before the text is handed to speech. */
private fun String.normalizeAssistiveText(): String =
    toPlainText(replace(invisibleCharsRegex, ""))

/**
 * Matches the zero-width space, non-joiner and joiner, the word joiner and the byte order mark,
 * which are removed before speech.
 */
private val invisibleCharsRegex = Regex("[\u200B-\u200D\u2060\uFEFF]")
/**
 * One icon size feeds every action icon and the touch-target inset, so changing it moves both.
 */
private val cardIconSize = LayoutDimens.iconSize
