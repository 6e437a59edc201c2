package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Pause as MaterialPause
import androidx.compose.ui.graphics.vector.ImageVector

/* The media rows' pause icon (Material icon). */

val Icons.Outlined.Pause: ImageVector get() = MaterialPause
