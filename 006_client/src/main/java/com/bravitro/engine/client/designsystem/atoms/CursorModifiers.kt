package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/**
 * Shows the **pointer-hand** cursor on hover when [enabled]; otherwise returns the modifier unchanged.
 */
fun Modifier.hoverHandCursor(enabled: Boolean = true): Modifier =
    if (enabled) pointerHoverIcon(PointerIcon.Hand) else this

object CursorModifiers {
    /** [Modifier.hoverHandCursor] on [modifier]. */
    fun hoverHandCursor(modifier: Modifier, enabled: Boolean): Modifier = modifier.hoverHandCursor(enabled)
}
