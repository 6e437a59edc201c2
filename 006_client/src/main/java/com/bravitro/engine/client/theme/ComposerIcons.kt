package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The icon of a command without one of its own in the command menu. */
fun Icons.Outlined.commandIcon(): ImageVector = Icons.Outlined.Terminal

/** The icon of the composer's command button when no command is chosen. */
fun Icons.Outlined.genericIcon(): ImageVector = Icons.Outlined.Tune

/** The icon of the menu's Listen (read aloud) row. */
fun Icons.Outlined.listenIcon(): ImageVector = Icons.AutoMirrored.Outlined.VolumeUp

/** The icon of a dictation field's mic. */
val Icons.Filled.DictationMic: ImageVector get() = Icons.Filled.Mic

object Dimens {
    /** The size of the composer's round buttons (effort toggle, mic, send, stop). */
    val dec2: Dp = 40.dp

    /** The least height of a dictation field's text field: a text field's own. */
    val fieldMinHeight: Dp = 56.dp
}
