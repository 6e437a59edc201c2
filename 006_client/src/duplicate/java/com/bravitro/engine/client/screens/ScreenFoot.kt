package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection

/**
 * Pads [modifier] by [values] on the start, top and end sides, leaving the bottom at zero.
 */
@Composable
fun paddingAboveFoot(modifier: Modifier, values: PaddingValues): Modifier {
    // Start and end follow layout direction, so in right-to-left layouts start is the right edge.
    val direction = LocalLayoutDirection.current
    // Bottom is not passed, so any bottom padding in values is dropped.
    return modifier.padding(
        start = values.calculateStartPadding(direction),
        top = values.calculateTopPadding(),
        end = values.calculateEndPadding(direction),
    )
}
