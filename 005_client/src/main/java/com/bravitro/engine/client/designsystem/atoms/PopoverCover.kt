package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * A popover surface registered with [PopoverRegistry]: [boundsModifier] records where it sits
 * on screen, and [dismiss] closes it.
 *
 * @param dismiss invoked to dismiss the popover.
 */
class PopoverCover(
    val dismiss: () -> Unit,
) {
    /** Records this cover's window bounds in [PopoverRegistry]. */
    val boundsModifier: Modifier =
        Modifier.onGloballyPositioned { coordinates ->
            PopoverRegistry.bounds[this] = coordinates.boundsInWindow()
        }

    /** Removes this cover's bounds from [PopoverRegistry] once the call leaves the composition. */
    @Composable
    fun Shown() {
        // Keying on this cover keeps the effect stable across recompositions, so cleanup runs only
        // when Shown leaves the composition. Without it, a stale rect would keep isOccupied true
        // after the popover closes.
        DisposableEffect(this) {
            onDispose { PopoverRegistry.bounds.remove(this@PopoverCover) }
        }
    }
}
