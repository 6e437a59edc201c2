package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.ui.node.ModifierNodeElement

/**
 * `ModifierNodeElement` that creates a [FloatsOverContentNode]. The element has no
 * configuration, so [update] does nothing.
 */
internal data object FloatsOverContentElement : ModifierNodeElement<FloatsOverContentNode>() {
    /**
     * As a data object the element always compares equal, so Compose keeps the existing node
     * instead of creating another.
     */
    override fun create(): FloatsOverContentNode = FloatsOverContentNode()
    override fun update(node: FloatsOverContentNode) = Unit
}
