package com.bravitro.engine.client.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.offset

/** Widens the element by [horizontal] on each side, into its parent's padding, keeping its own slot width. */
fun Modifier.negativeMarginModifier(horizontal: Dp): Modifier = layout { measurable, constraints ->
    val margin = horizontal.roundToPx()
    val placeable = measurable.measure(constraints.offset(horizontal = 2 * margin))
    layout(placeable.width - 2 * margin, placeable.height) { placeable.place(-margin, 0) }
}
