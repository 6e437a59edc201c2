package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.theme.Dimens2

private const val DEFAULT_COUNT = 4

// Draws an icon inside a fixed-width box using the theme's dimensions.
@Composable
private fun LeadingGlyph(icon: ImageVector, tint: Color = LocalContentColor.current) {
    // The fixed slot width keeps following content aligned whatever the icon size; TopStart puts
    // spare width after the icon.
    Box(
        Modifier.width(Dimens2.leadingSlotWidth()),
        contentAlignment = Alignment.TopStart
    ) {
        // A null content description leaves the icon out of screen-reader output, so the
        // surrounding row must carry any spoken label.
        Icon(icon, null, Modifier.size(Dimens2.iconSize()), tint = tint)
    }
}
