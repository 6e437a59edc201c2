/*
 * Renders one chat entry in a chat list and derives each chat's status from its SessionSummary
 * flags. statusOf turns the awaiting and active flags into a ChatStatus that drives the subtitle,
 * the leading emblem and the accessibility state text built by statusDescription. ChatRowContent
 * lays out the row and embeds ChatRowMenu only when both rename and delete callbacks are given.
 * ChatRowMenu keeps its own remembered flags for the dropdown and three confirmation dialogs, and
 * calls the host back only after a dialog is confirmed or when memory is turned back on.
 */
package com.bravitro.engine.client.screens.chats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.fillWidth
import com.bravitro.engine.client.designsystem.atoms.handCursor
import com.bravitro.engine.client.screens.ConfirmDialog
import com.bravitro.engine.client.screens.SessionTerminalMapper
import com.bravitro.engine.client.screens.StatusColors
import com.bravitro.engine.client.screens.state.formatRelativeAge
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.Size
import com.bravitro.engine.client.theme.isLargeText
import com.bravitro.engine.client.theme.selectionColors
import com.bravitro.engine.client.theme.selectionHighlight

/**
 * Derive a chat's [ChatStatus] from its [SessionSummary] flags: awaiting
 * answers outranks being active; otherwise the chat is idle (`null`).
 */
fun statusOf(summary: SessionSummary): ChatStatus? = when {
    // Checked first, so a summary that is both awaiting and active, say awaitingAnswers=true and
    // active=true, yields WAITING_ON_YOU rather than WORKING.
    summary.awaitingAnswers -> ChatStatus.WAITING_ON_YOU
    // Reached only when nothing is awaiting, so active alone gives WORKING.
    summary.active -> ChatStatus.WORKING
    else -> null
}

/**
 * The smallest [ChatStatus] (by the enum's natural order) among [summaries],
 * or `null` when every chat is idle.
 */
fun overallStatus(summaries: Iterable<SessionSummary>): ChatStatus? =
    summaries.mapNotNull { statusOf(it) }.minOrNull()

/**
 * One chat entry: the title, a subtitle (a live label or the last-activity
 * age) and a leading status emblem. When both [onRename] and [onDelete] are
 * given, a trailing overflow menu offers rename, an optional memory-off toggle
 * and delete. Tapping the row fires [onOpen].
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ChatRowContent(
    summary: SessionSummary,
    nowMs: Long,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean? = null,
    asMenuItem: Boolean = false,
    liveLabel: String? = null,
    onRename: ((SessionSummary, String) -> Unit)? = null,
    onDelete: ((SessionSummary) -> Unit)? = null,
    onMemoryOff: ((SessionSummary, Boolean) -> Unit)? = null,
) {
    val strings = LocalStringResolver.current
    // A null or blank title such as "  " falls back to the untitled string, and that fallback is
    // also what the menu receives as currentTitle.
    val title = summary.title?.takeIf { it.isNotBlank() } ?: strings.resolve(UiString.CHAT_UNTITLED)
    // Computed once and shared by the subtitle, the emblem and the semantics block, so all three
    // agree on the same state.
    val status = statusOf(summary)
    // The live label wins; otherwise a chat waiting on the user says so.
    val subtitle = liveLabel
        ?: if (status == ChatStatus.WAITING_ON_YOU) strings.resolve(UiString.LIVE_WAITING_ON_YOU) else null
    // A selected row draws its content in the selection colour.
    val focusedInk = selected == true
    // A row with selected false or null keeps the inherited content colour.
    val inkColor = if (focusedInk) selectionColors().content() else LocalContentColor.current
    val dimens = LocalSpacing.current
    // Selection rows reserve their own start padding; plain card rows use the
    // content padding plus the leading inset.
    val leadingPadding = if (selected != null) dimens.selectionRowStartPadding()
    else dimens.contentPadding() + dimens.leadingInset()
    // Only rows that can be renamed and deleted carry the overflow menu.
    val hasOverflow = onRename != null && onDelete != null
    // The leading cell width has three cases: card rows (selected null) use the card cell whatever
    // asMenuItem says, menu-item selection rows use the bare glyph plus the item gap, and other
    // selection rows use the emblem box plus a small gap.
    val emblemGlyph = Size.emblemGlyph()
    val emblemCell = when {
        selected == null -> Size.cardLeadingCell()
        asMenuItem -> emblemGlyph + dimens.itemGap()
        else -> Size.emblemBox() + dimens.smallGap()
    }
    // One shared size modifier for the default emblem box, the spinner and the terminal icon, so
    // they line up.
    val emblemSize = Modifier.size(Size.emblemBox())
    // Children that take their colour from LocalContentColor pick up inkColor, while the
    // subtitle's explicit colour is unaffected by selection.
    CompositionLocalProvider(LocalContentColor provides inkColor) {
        // The minimum height is the base height plus one vertical padding; the Row adds padding
        // top and bottom inside it.
        val rowMinHeight = dimens.rowBaseHeight() + dimens.rowVerticalPadding()
        // Padding is appended after clickable, so the whole padded row is the click target, and
        // the state description is set only when statusDescription returns text.
        val rowBase = modifier.fillMaxWidth()
            .then(if (selected != null) Modifier.selectionHighlight(selected) else Modifier)
            .heightIn(min = rowMinHeight)
            .handCursor()
            .clickable(onClick = onOpen)
            .semantics { statusDescription(summary, status, strings)?.let { stateDescription = it } }
        // A selection row with an overflow menu keeps a tighter end padding.
        val endPadding = if (selected != null && hasOverflow) dimens.rowVerticalPadding() else leadingPadding
        // With no overflow menu, or on card rows, the end padding mirrors the start padding so the
        // row stays symmetric.
        Row(
            modifier = rowBase.padding(
                start = leadingPadding,
                top = dimens.rowVerticalPadding(),
                end = endPadding,
                bottom = dimens.rowVerticalPadding(),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed-width leading cell, present even when empty so every
            // row's title starts at the same offset. It shows a spinner while
            // the chat is working, otherwise the icon of a classified terminal
            // state, otherwise nothing.
            Box(modifier = Modifier.width(emblemCell), contentAlignment = Alignment.TopStart) {
                // Menu-item selection rows shrink the emblem to the glyph size; the per-session
                // test tag lets tests locate the status emblem.
                Box(
                    modifier = (if (asMenuItem && selected != null) Modifier.size(emblemGlyph) else emblemSize)
                        .testTag(UiKeys.chatsIndexStatusKey(summary.sessionId)),
                    contentAlignment = Alignment.Center,
                ) {
                    // A terminal icon is looked up only for idle chats, so a working chat that
                    // also carries a classification still shows the spinner.
                    val terminalIcon = summary.terminalClassification
                        ?.takeIf { status == null }
                        ?.let(SessionTerminalMapper::toStatusIcon)
                    // There is no else branch: a chat waiting on the user, or an idle chat without
                    // an icon, leaves the sized cell empty, and the waiting state appears in the
                    // subtitle instead.
                    when {
                        status == ChatStatus.WORKING -> LoadingIndicator(modifier = emblemSize)
                        // contentDescription is null because the row's semantics already carries
                        // the same label through statusDescription.
                        terminalIcon != null -> Icon(
                            terminalIcon.icon(),
                            contentDescription = null,
                            modifier = emblemSize,
                            tint = StatusColors.colorsFor(terminalIcon.status()).tint,
                        )
                    }
                }
            }
            // weight(1f) gives the text column all the width left between the leading cell and the
            // overflow menu.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Large text gets a third title line before ellipsizing.
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = if (isLargeText()) 3 else 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Without a live or waiting label, the subtitle shows the age of lastActivity
                // measured against the caller-supplied nowMs, so the caller controls when ages
                // refresh.
                Text(
                    text = subtitle ?: formatRelativeAge(summary.lastActivity, nowMs),
                    style = MaterialTheme.typography.labelSmall,
                    // A live label stands out in the primary colour.
                    color = if (subtitle != null) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // This repeats the hasOverflow test inline so both lambdas smart-cast to non-null for
            // ChatRowMenu.
            if (onRename != null && onDelete != null) {
                Spacer(Modifier.width(dimens.itemGap()))
                Box(
                    Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    // currentTitle is the displayed title, which may be the untitled fallback.
                    ChatRowMenu(
                        summary = summary,
                        currentTitle = title,
                        onRename = onRename,
                        onDelete = onDelete,
                        onMemoryOff = onMemoryOff,
                    )
                }
            }
        }
    }
}

/**
 * Builds the accessibility state text along the same rules as the emblem: the waiting label for
 * WAITING_ON_YOU, nothing for WORKING, and for idle chats the label of the classified terminal
 * icon, if any.
 */
private fun statusDescription(
    summary: SessionSummary,
    status: ChatStatus?,
    strings: StringResolver,
): String? {
    if (status == ChatStatus.WAITING_ON_YOU) return strings.resolve(UiString.LIVE_WAITING_ON_YOU)
    // Any non-waiting status, which is only WORKING here, returns null, so the spinner adds no
    // state text.
    if (status != null) return null
    val classification = summary.terminalClassification ?: return null
    // A classification without a mapped icon yields no description, matching the empty emblem
    // cell.
    val icon = SessionTerminalMapper.toStatusIcon(classification) ?: return null
    return strings.resolve(icon.labelRes)
}

/**
 * Trailing overflow ⋮ for a card-list [ChatRowContent]. The menu offers
 * Rename (a [ConfirmDialog] with a name field pre-filled with [currentTitle]),
 * a memory-off toggle when [onMemoryOff] is given, and Delete (a destructive
 * [ConfirmDialog]).
 */
@Composable
private fun ChatRowMenu(
    summary: SessionSummary,
    currentTitle: String,
    onRename: (SessionSummary, String) -> Unit,
    onDelete: (SessionSummary) -> Unit,
    onMemoryOff: ((SessionSummary, Boolean) -> Unit)?,
) {
    val strings = LocalStringResolver.current

    // Each flag is remembered per menu instance; the three dialogs are composed outside the
    // dropdown, so they stay open after it collapses.
    var memoryConfirmOpen by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }
    var deleteOpen by remember { mutableStateOf(false) }
    // Initialised once from currentTitle; the Rename item below re-seeds it, so a later title
    // change never leaves stale text in the field.
    var renameText by remember { mutableStateOf(currentTitle) }

    // The Box anchors the dropdown to the ⋮ button.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = { menuExpanded = true },
            modifier = Modifier.handCursor()
                .testTag(UiKeys.chatIndexMenuKey(summary.sessionId)),
        ) { Icon(Icons.Outlined.MoreVert, contentDescription = strings.resolve(UiString.CARD_ACTIONS)) }
        GlassDropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // Closes the menu and re-seeds the field with currentTitle, so text from a cancelled
            // earlier edit is discarded.
            DropdownMenuItem(
                text = { Text(strings.resolve(UiString.RENAME_CHAT)) },
                onClick = {
                    menuExpanded = false
                    renameText = currentTitle
                    renameOpen = true
                },
            )
            // The memory-off toggle is shown only when the host handles it.
            if (onMemoryOff != null) {
                // The Switch has onCheckedChange null, so it only displays summary.memoryOff; the
                // toggle itself is driven by clicking the whole item.
                DropdownMenuItem(
                    modifier = Modifier.testTag(UiKeys.chatIndexMemoryOffKey(summary.sessionId)),
                    text = { Text(strings.resolve(UiString.MEMORY_CHAT_OFF)) },
                    trailingIcon = {
                        Switch(checked = summary.memoryOff, onCheckedChange = null)
                    },
                    onClick = {
                        menuExpanded = false
                        if (summary.memoryOff) {
                            // Turning memory back on needs no confirmation.
                            onMemoryOff(summary, false)
                        } else {
                            // Turning memory off asks for confirmation first.
                            memoryConfirmOpen = true
                        }
                    },
                )
            }
            // Drawn in the error colour; choosing it only opens the confirmation, and nothing is
            // deleted yet.
            DropdownMenuItem(
                text = { Text(strings.resolve(UiString.DELETE_CHAT), color = MaterialTheme.colorScheme.error) },
                onClick = {
                    menuExpanded = false
                    deleteOpen = true
                },
            )
        }
    }

    if (renameOpen) {
        // Save is enabled only when the text is non-blank and its trimmed form differs from
        // currentTitle, so for currentTitle "Plan", typing "Plan " keeps it disabled; onRename
        // receives renameText as typed, without trimming.
        ConfirmDialog(
            title = strings.resolve(UiString.RENAME_CHAT),
            body = null,
            confirmLabel = strings.resolve(UiString.SAVE),
            onConfirm = {
                renameOpen = false
                onRename(summary, renameText)
            },
            onDismiss = { renameOpen = false },
            confirmEnabled = renameText.isNotBlank() && renameText.trim() != currentTitle,
            testTag = "engine.chat_index.rename.confirm",
        ) {
            OutlinedTextField(
                value = renameText,
                onValueChange = { renameText = it },
                singleLine = true,
                label = { Text(strings.resolve(UiString.CHAT_NAME)) },
                modifier = Modifier.fillMaxWidth().testTag("engine.chat_index.rename.input"),
            )
        }
    }

    // onMemoryOff is checked again so it smart-casts for the confirm callback; this dialog only
    // ever turns memory off, passing true.
    if (memoryConfirmOpen && onMemoryOff != null) {
        // The body string is formatted with LocalPrimaryText.current as its argument.
        ConfirmDialog(
            title = strings.resolve(UiString.MEMORY_CHAT_OFF_TITLE),
            body = strings.resolve(UiString.MEMORY_CHAT_OFF_BODY, LocalPrimaryText.current),
            confirmLabel = strings.resolve(UiString.MEMORY_CHAT_OFF_CONFIRM),
            onConfirm = {
                memoryConfirmOpen = false
                onMemoryOff(summary, true)
            },
            onDismiss = { memoryConfirmOpen = false },
            testTag = "engine.chat_index.memory_off.confirm",
        )
    }

    if (deleteOpen) {
        // The chat's displayed title serves as the dialog heading, and destructive marks the
        // confirm action; onDelete runs only after confirmation.
        ConfirmDialog(
            title = currentTitle,
            body = strings.resolve(UiString.DELETE_CHAT_CONFIRM_BODY),
            confirmLabel = strings.resolve(UiString.DELETE_CHAT),
            onConfirm = {
                deleteOpen = false
                onDelete(summary)
            },
            onDismiss = { deleteOpen = false },
            destructive = true,
            testTag = "engine.chat_index.delete.confirm",
        )
    }
}
