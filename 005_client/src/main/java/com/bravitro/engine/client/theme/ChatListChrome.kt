package com.bravitro.engine.client.theme

import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/* The chat list's icons, its drawer-glass flag and its selected-row styling (Material icons and colours). */

/** An account without chats. */
val Icons.Outlined.ChatsEmpty: ImageVector get() = ChatBubbleOutline

/** A chat list that could not load. */
val Icons.Outlined.ChatsError: ImageVector get() = CloudOff

/** A chat that ended in a failure. */
val Icons.Outlined.failedIcon: ImageVector get() = ErrorOutline

/** A chat the user stopped. */
val Icons.Outlined.stoppedIcon: ImageVector get() = Cancel

/** A chat that expired. */
val Icons.Outlined.expiredIcon: ImageVector get() = TimerOff

/** Whether the drawer behind a pane is glass (see-through); no blur package is served, so false. */
val LocalDrawerGlass: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** The open chat's row takes the selected container tone in the row shape; other rows stay as they are. */
@Composable
fun Modifier.selectedRowModifier(selected: Boolean): Modifier =
    if (selected) background(MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.shapes.large) else this
