package com.bravitro.engine.client.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.offset

/**
 * Pulls the content out by [inset] on the start side (a negative start margin): it is measured [inset]
 * wider and placed [inset] earlier, so its own start padding lines up with the surrounding edge.
 */
fun Modifier.startInset(inset: Dp): Modifier = layout { measurable, constraints ->
    val px = inset.roundToPx()
    val placeable = measurable.measure(constraints.offset(horizontal = px))
    layout((placeable.width - px).coerceAtLeast(0), placeable.height) { placeable.placeRelative(-px, 0) }
}
