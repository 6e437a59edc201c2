/*
 * Extension properties on the outlined icon set that hand back stock Material outlined icons under
 * the names the redirect card uses; nothing is stored.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddComment
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.ui.graphics.vector.ImageVector

/* The icons of the places a prompt can be taken to (IntentRedirectCard), Material icons. */

val Icons.Outlined.ImageIcon: ImageVector get() = Image

/**
 * Each getter reads its icon anew on every access, so renaming one means changing every caller.
 */
val Icons.Outlined.SongIcon: ImageVector get() = MusicNote

val Icons.Outlined.SpeechIcon: ImageVector get() = RecordVoiceOver

val Icons.Outlined.CoderIcon: ImageVector get() = Code

val Icons.Outlined.NewChatIcon: ImageVector get() = AddComment
