/*
 * Draws one chat entry of a list, with an optional per-chat actions menu. ChatRow derives the
 * title, live status and secondary text from the SessionSummary and sizes the leading column from
 * selected and asMenuItem. It hosts ChatRowMenu only when both rename and delete callbacks are
 * given. ChatRowMenu keeps remembered flags for menu expansion and for each of its three dialogs.
 * Menu items only close the menu and raise a flag, and each dialog clears its flag before calling
 * back to the caller.
 */
package com.bravitro.engine.client.screens.chat

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.style.TextOverflow
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.sizedCentered
import com.bravitro.engine.client.screens.ConfirmDialog
import com.bravitro.engine.client.screens.SessionParts
import com.bravitro.engine.client.screens.TerminalPresentations
import com.bravitro.engine.client.screens.state.formatRelativeTime
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.activeControlColors
import com.bravitro.engine.client.theme.isStackedLayout
import com.bravitro.engine.client.theme.selectedRowModifier

/**
 * Renders one chat row — selectable when [selected] is non-null, a plain
 * list row otherwise. The leading slot shows a [LoadingIndicator] while the
 * chat is working, otherwise the terminal-class icon of an idle chat. The
 * secondary line shows [liveLabel] (or the waiting-on-you label) in the
 * primary color, falling back to the relative time of the last activity.
 * When both [onRename] and [onDelete] are non-null, a trailing overflow menu
 * renders carrying Rename, Memory off (only when [onMemoryOff] is non-null)
 * and Delete, each backed by a confirm dialog.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ChatRow(
  chat: SessionSummary,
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
  // A null or blank title, such as "  ", falls back to the untitled label; this resolved title is
  // also what the menu prefills and shows in the delete dialog.
  val title = chat.title?.takeIf { it.isNotBlank() } ?: strings.resolve(UiText.CHAT_UNTITLED)
  // A null state is the only case that lets the terminal icon show below, and WORKING selects the
  // spinner.
  val state = statusOf(chat)
  // An explicit live label wins; otherwise a waiting-on-you row shows its
  // label, and plain rows fall back to the formatted relative time.
  val timeText =
    liveLabel ?: (if (state == SessionState.WAITING_ON_YOU) strings.resolve(UiText.LIVE_WAITING_ON_YOU) else null)
  // Only selected == true swaps the color; false and null both keep the inherited color, which is
  // provided to every child at the CompositionLocalProvider below.
  val contentColor = if (selected == true) activeControlColors().color else LocalContentColor.current
  val spacing = LocalSpacing.current
  val leadingSlot = LayoutDimens.buttonHeight
  // startPadding is also reused as the end inset, except for a selectable row that has a menu.
  val startPadding =
    if (selected != null) spacing.spacingLarge else spacing.spacingRegular + spacing.spacingHairline

  // Width of the leading status column.
  val leadingWidth =
    when {
      // selected == null is tested first, so asMenuItem has no effect on plain rows; for example,
      // selected = null with asMenuItem = true still gets spacingMedium.
      selected == null -> LayoutDimens.spacingMedium
      asMenuItem -> leadingSlot + spacing.spacingExtraSmall
      else -> LayoutDimens.spacingSmall + spacing.spacingXXSmall
    }
  // Drives only the end padding; the menu itself re-checks the callbacks directly further down.
  val hasMenu = onRename != null && onDelete != null
  // Shared by the spinner, the icon and, outside the menu-item case, the inner box, so all three
  // keep one square size.
  val iconModifier = Modifier.size(LayoutDimens.spacingSmall)

  CompositionLocalProvider(LocalContentColor provides contentColor) {
    Row(
      modifier =
        modifier
          .fillMaxWidth()
          .then(
            if (selected != null) {
              // Placed ahead of heightIn, clickable and padding in the chain, so it wraps the
              // whole padded row.
              Modifier.selectedRowModifier(selected = selected)
            } else {
              // The empty Modifier leaves the chain unchanged for plain rows.
              Modifier
            },
          )
          .heightIn(min = spacing.minRowHeight + spacing.spacingXSmall)
          .clickable(onClick = onOpen)
          .padding(
            start = startPadding,
            top = spacing.spacingXSmall,
            // A selectable row with a menu keeps the narrow end inset.
            end = if (selected != null && hasMenu) spacing.spacingXSmall else startPadding,
            bottom = spacing.spacingXSmall,
          ),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Box(modifier = Modifier.width(leadingWidth)) {
        // A selectable menu-item row gets a square of the full button height; every other row uses
        // the small icon square. The per-session test tag sits on this box either way.
        Box(
          modifier =
            Modifier.then(
              if (asMenuItem && selected != null) Modifier.size(leadingSlot) else iconModifier,
            ).testTag(UiTestTags.chatIndexRowKey(chat.sessionId)),
          contentAlignment = Alignment.Center,
        ) {
          // The terminal-class icon only shows for a chat with no live state.
          val terminal = chat.terminalClassification
          // With state WORKING and a terminal classification, ambient is null and only the spinner
          // shows. With state null and no classification, neither branch matches and the slot
          // stays empty.
          val ambient =
            terminal?.takeIf { state == null }?.let { TerminalPresentations.presentationFor(it) }
          when {
            // WORKING is checked first, so it outranks any terminal presentation.
            state == SessionState.WORKING -> LoadingIndicator(modifier = iconModifier)
            ambient != null ->
              Icon(
                imageVector = ambient.icon,
                contentDescription = strings.resolve(ambient.label),
                modifier = iconModifier,
                tint = SessionParts.colors(ambient.tone).color,
              )
          }
        }
      }
      // The weight gives the text the width left after the leading column and the optional menu,
      // so long titles ellipsize instead of pushing the menu out.
      Column(modifier = Modifier.weight(1f)) {
        // The stacked (narrow) layout allows one extra title line.
        Text(
          text = title,
          style = MaterialTheme.typography.bodyMedium,
          maxLines = if (isStackedLayout()) 3 else 2,
          overflow = TextOverflow.Ellipsis,
        )
        // When timeText is null, the line shows the time of lastActivity relative to the caller's
        // nowMs in the muted color; any label uses the primary color.
        Text(
          text = timeText ?: formatRelativeTime(chat.lastActivity, nowMs),
          style = MaterialTheme.typography.labelSmall,
          color =
            if (timeText != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
      // Repeats the hasMenu test on the callbacks themselves so Kotlin smart-casts them to
      // non-null lambdas for ChatRowMenu.
      if (onRename != null && onDelete != null) {
        Spacer(modifier = Modifier.width(spacing.spacingExtraSmall))
        Box(modifier = Modifier.sizedCentered()) {
          ChatRowMenu(chat, title, onRename, onDelete, onMemoryOff)
        }
      }
    }
  }
}

/**
 * Shows the overflow button and its dropdown, and owns the rename, memory-off and delete confirm
 * dialogs for one chat. All of its state is remembered locally, and the caller's callbacks run
 * only from dialog confirms, except when memory is turned back on.
 */
@Composable
private fun ChatRowMenu(
  chat: SessionSummary,
  currentTitle: String,
  onRenameChat: (SessionSummary, String) -> Unit,
  onDeleteChat: (SessionSummary) -> Unit,
  onMemoryOff: ((SessionSummary, Boolean) -> Unit)?,
) {
  val strings = LocalStringResolver.current
  var memoryConfirmOpen by remember { mutableStateOf(false) }
  var menuExpanded by remember { mutableStateOf(false) }
  var renameOpen by remember { mutableStateOf(false) }
  // A plain flag; the chat to delete is taken from the parameters when the dialog confirms.
  var deleteTargetPresent by remember { mutableStateOf(false) }
  // remember has no key, so a later change of currentTitle does not refresh this value; the Rename
  // click resets it instead.
  var renameText by remember { mutableStateOf(currentTitle) }

  Box {
    IconButton(
      onClick = { menuExpanded = true },
      modifier = Modifier.testTag(UiTestTags.chatIndexMenuKey(chat.sessionId)),
    ) {
      Icon(
        imageVector = Icons.Outlined.MoreVert,
        contentDescription = strings.resolve(UiText.CARD_ACTIONS),
      )
    }
    // Dismissing only collapses the menu and leaves every dialog flag unchanged.
    GlassDropdownMenu(
      expanded = menuExpanded,
      onDismissRequest = { menuExpanded = false },
    ) {
      DropdownMenuItem(
        text = { Text(strings.resolve(UiText.RENAME_CHAT)) },
        onClick = {
          // Prefill the rename field with the current title on open.
          menuExpanded = false
          renameText = currentTitle
          renameOpen = true
        },
      )
      // The item is omitted entirely without a callback, which also keeps memoryConfirmOpen false.
      if (onMemoryOff != null) {
        // Turning memory back on applies at once; turning it off asks for
        // confirmation first.
        DropdownMenuItem(
          text = { Text(strings.resolve(UiText.MEMORY_CHAT_OFF)) },
          onClick = {
            menuExpanded = false
            if (chat.memoryOff) {
              // The chat is currently memory-off, so this passes false to turn memory back on
              // without a dialog.
              onMemoryOff(chat, false)
            } else {
              memoryConfirmOpen = true
            }
          },
          modifier = Modifier.testTag(UiTestTags.chatIndexMemoryOffKey(chat.sessionId)),
          trailingIcon = {
            Switch(checked = chat.memoryOff, onCheckedChange = null)
          },
        )
      }
      DropdownMenuItem(
        text = { Text(strings.resolve(UiText.DELETE_CHAT), color = MaterialTheme.colorScheme.error) },
        onClick = {
          menuExpanded = false
          deleteTargetPresent = true
        },
      )
    }
  }

  // With currentTitle "Plan", the text " Plan " trims to the same name and keeps Save disabled,
  // while "Plan 2" enables it. The callback still receives renameText as typed, untrimmed.
  if (renameOpen) {
    // Save is enabled only for a non-blank name that differs from the current title.
    ConfirmDialog(
      title = strings.resolve(UiText.RENAME_CHAT),
      body = null,
      confirmLabel = strings.resolve(UiText.SAVE),
      onConfirm = {
        renameOpen = false
        onRenameChat(chat, renameText)
      },
      onDismiss = { renameOpen = false },
      confirmEnabled = renameText.isNotBlank() && renameText.trim() != currentTitle,
      confirmTag = "engine.chat_index.rename.confirm",
    ) {
      OutlinedTextField(
        value = renameText,
        onValueChange = { renameText = it },
        modifier = Modifier.fillMaxWidth().testTag("engine.chat_index.rename.input"),
        label = { Text(strings.resolve(UiText.CHAT_NAME)) },
        singleLine = true,
      )
    }
  }

  // The extra null check lets the callback be smart-cast and invoked inside onConfirm.
  if (memoryConfirmOpen && onMemoryOff != null) {
    ConfirmDialog(
      title = strings.resolve(UiText.MEMORY_CHAT_OFF_TITLE),
      body = strings.resolve(UiText.MEMORY_CHAT_OFF_BODY, LocalPrimaryText.current),
      confirmLabel = strings.resolve(UiText.MEMORY_CHAT_OFF_CONFIRM),
      onConfirm = {
        memoryConfirmOpen = false
        onMemoryOff(chat, true)
      },
      onDismiss = { memoryConfirmOpen = false },
      confirmTag = "engine.chat_index.memory_off.confirm",
    )
  }

  // The dialog is titled with the resolved chat title and marked destructive; onDeleteChat fires
  // only from its confirm.
  if (deleteTargetPresent) {
    ConfirmDialog(
      title = currentTitle,
      body = strings.resolve(UiText.DELETE_CHAT_CONFIRM_BODY),
      confirmLabel = strings.resolve(UiText.DELETE_CHAT),
      onConfirm = {
        deleteTargetPresent = false
        onDeleteChat(chat)
      },
      onDismiss = { deleteTargetPresent = false },
      destructive = true,
      confirmTag = "engine.chat_index.delete.confirm",
    )
  }
}
