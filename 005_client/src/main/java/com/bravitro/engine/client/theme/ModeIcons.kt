package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon of a suggested reply whose command has no menu entry. */
fun Icons.Outlined.definitionFallbackIcon(): ImageVector = ChatBubbleOutline
