/*
 * A Modifier extension that pads content on its start, top and end sides from a PaddingValues,
 * resolving start and end for the current layout direction.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection

/**
 * Applies the start, top and end sides of [values], leaving out the bottom padding.
 */
@Composable
fun Modifier.paddingAboveFoot(values: PaddingValues): Modifier {
    // Start and end are side-relative, so the direction from the composition decides whether start
    // is the left or right edge.
    val direction = LocalLayoutDirection.current
    // No bottom value is passed, so padding's zero default applies.
    return padding(
        start = values.calculateStartPadding(direction),
        top = values.calculateTopPadding(),
        end = values.calculateEndPadding(direction),
    )
}
