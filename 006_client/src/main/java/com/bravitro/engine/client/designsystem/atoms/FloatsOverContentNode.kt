package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.node.GlobalPositionAwareModifierNode

/**
 * Records its window-space bounds in [BoundsRegistry], keyed by the node, whenever
 * it is globally positioned; [onDetach] removes the entry.
 */
internal class FloatsOverContentNode : Modifier.Node(), GlobalPositionAwareModifierNode {
    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // Called again on each position change, so the entry holds the latest window bounds.
        BoundsRegistry.boundsByKey[this] = coordinates.boundsInWindow()
    }

    override fun onDetach() {
        // Removing on detach stops the registry from keeping detached nodes and stale bounds.
        BoundsRegistry.boundsByKey.remove(this)
    }
}
