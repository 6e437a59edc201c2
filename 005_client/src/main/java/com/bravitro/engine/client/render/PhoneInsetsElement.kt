package com.bravitro.engine.client.render

import androidx.compose.ui.node.ModifierNodeElement

/**
 * Modifier element that installs a [PhoneInsetsNode] providing [insets] as the platform
 * window insets, so that `Modifier.windowInsetsPadding` placed after it uses them.
 */
internal data class PhoneInsetsElement(val insets: PhoneWindowInsets) :
    ModifierNodeElement<PhoneInsetsNode>() {
    /**
     * Equality of this data class rests on insets, which compares by reference, so any new
     * instance counts as a change.
     */
    override fun create(): PhoneInsetsNode {
        return PhoneInsetsNode(insets)
    }

    /**
     * Runs when the element differs from the previous one and hands the node the new instance.
     */
    override fun update(node: PhoneInsetsNode) {
        node.setInsets(insets)
    }
}
