package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.VolumeUp
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.filled.Stop as StopSquare

/* The answer card's action icons (copy, listen, stop listening), Material icons. */

val Icons.Filled.Copy: ImageVector get() = ContentCopy

val Icons.AutoMirrored.Outlined.Listen: ImageVector get() = VolumeUp

val Icons.Filled.Stop: ImageVector get() = StopSquare
