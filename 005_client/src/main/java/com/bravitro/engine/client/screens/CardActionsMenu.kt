/*
 * Draws a card's overflow button that opens a dropdown menu. The menu shows optional meta text
 * lines, then Open, Copy and Share, Rerun, and finally the caller's extra actions, in that order.
 * The open flag lives in the caller's MutableState when one is given, otherwise in a remembered
 * local flag. Every item sets the flag to false before it runs its action. Copy and Share need
 * non-blank content, and Share also needs the platform share function to be non-null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.rememberShareText
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.LayoutDimens
import kotlinx.coroutines.launch

/**
 * Composes nothing when there is nothing to offer. Each optional input adds its own entry, so a
 * caller that passes only onRerun gets a one-item menu.
 */
@Composable
fun CardActionsMenu(
    modifier: Modifier = Modifier,
    content: String? = null,
    shareTitle: String = "",
    onRerun: (() -> Unit)? = null,
    onOpen: (() -> Unit)? = null,
    extraActions: List<CardAction> = emptyList(),
    meta: List<CardMeta> = emptyList(),
    buttonTestTag: String = "engine.card.actions.button",
    menuOpen: MutableState<Boolean>? = null,
    compact: Boolean = false,
) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val shareFn = rememberShareText()
    // Null or blank content both become null. For example, content "   " hides both Copy and
    // Share, while "x" shows them.
    val copyText = content?.takeIf { it.isNotBlank() }
    // Nothing to offer: no menu button at all.
    if (copyText == null && onRerun == null && onOpen == null && extraActions.isEmpty() && meta.isEmpty()) return
    // When menuOpen is supplied, this local flag is created but never read.
    val local = remember { mutableStateOf(false) }
    // A hoisted menuOpen lets the caller read and set the open flag, which the menu items also
    // write.
    val open = menuOpen ?: local
    val s = LocalStringResolver.current
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // In compact mode the button is sized to spacingLarge and the icon to spacingSmall.
        // Otherwise both keep their default sizes.
        IconButton(
            onClick = { open.value = true },
            modifier = (if (compact) Modifier.size(LayoutDimens.spacingLarge) else Modifier)
                .testTag(buttonTestTag),
        ) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = s(UiText.CARD_ACTIONS),
                modifier = if (compact) Modifier.size(LayoutDimens.spacingSmall) else Modifier,
            )
        }
        GlassDropdownMenu(
            expanded = open.value,
            onDismissRequest = { open.value = false },
            modifier = Modifier.cardMenuSurface().testTag("engine.card.actions.menu"),
        ) {
            // Meta lines are plain, non-clickable Text rows shown above the actions, each with its
            // own test tag.
            meta.forEach { line ->
                Text(
                    text = line.text,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp).testTag(line.testTag),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The divider only appears when at least one meta line precedes the actions.
            if (meta.isNotEmpty()) HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            onOpen?.let {
                DropdownMenuItem(
                    text = { Text(s(UiText.CARD_ACTION_OPEN)) },
                    onClick = {
                        open.value = false
                        it()
                    },
                    modifier = Modifier.testTag("engine.card.actions.open"),
                )
            }
            copyText?.let { text ->
                DropdownMenuItem(
                    text = { Text(s(UiText.CARD_ACTION_COPY)) },
                    onClick = {
                        open.value = false
                        scope.launch(block = ClipboardCopyLambda(clipboard, text))
                    },
                    modifier = Modifier.testTag("engine.card.actions.copy"),
                )
                // This entry is nested inside the copyText block, so Share never appears without
                // non-blank content. It passes the same text plus shareTitle, which defaults to an
                // empty string.
                shareFn?.let { share ->
                    DropdownMenuItem(
                        text = { Text(s(UiText.CARD_ACTION_SHARE)) },
                        onClick = {
                            open.value = false
                            share(text, shareTitle)
                        },
                        modifier = Modifier.testTag("engine.card.actions.share"),
                    )
                }
            }
            onRerun?.let {
                DropdownMenuItem(
                    text = { Text(s(UiText.CARD_ACTION_RERUN)) },
                    onClick = {
                        open.value = false
                        it()
                    },
                    modifier = Modifier.testTag("engine.card.actions.rerun"),
                )
            }
            // Extra actions are listed after the built-in entries, in list order. Each one closes
            // the menu before its onClick runs.
            extraActions.forEach { action ->
                DropdownMenuItem(
                    text = { Text(action.label) },
                    onClick = {
                        open.value = false
                        action.onClick()
                    },
                    modifier = Modifier.testTag(action.testTag),
                )
            }
        }
    }
}

/** The card menu's surface: no wider than a menu. */
internal fun Modifier.cardMenuSurface(): Modifier = widthIn(max = LayoutDimens.menuWidth)
