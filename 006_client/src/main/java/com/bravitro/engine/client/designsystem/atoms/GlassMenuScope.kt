/*
 * Ties one menu's lifetime to BoundsRegistry. boundsModifier stores the menu's window rect each
 * time it is positioned, and Shown() removes that rect when it leaves composition. Both are
 * needed, since nothing else here removes the entry.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Handle for one open glass menu: records the menu's bounds in [BoundsRegistry] and lets it be
 * dismissed through [onDismiss].
 */
class GlassMenuScope(val onDismiss: () -> Unit) {
    /**
     * Attach to the menu's content root; records its window bounds in
     * [BoundsRegistry.coverBounds].
     */
    val boundsModifier: Modifier =
        Modifier.onGloballyPositioned { coords ->
            BoundsRegistry.coverBounds[this] = coords.boundsInWindow()
        }

    /**
     * Removes this scope's bounds from [BoundsRegistry] when it leaves the composition.
     */
    @Composable
    fun Shown() {
        // Keyed on the scope, so a new scope instance disposes the old effect and removes the old
        // entry.
        DisposableEffect(this) {
            // Qualified, because a bare this here would refer to the effect's own scope rather
            // than the menu.
            onDispose { BoundsRegistry.coverBounds.remove(this@GlassMenuScope) }
        }
    }
}
