/*
 * Modifier element that creates a PhoneInsetsNode once, then passes current insets to that node on
 * update.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.node.ModifierNodeElement

internal data class PhoneInsetsElement(
    val insets: PhoneWindowInsets,
) : ModifierNodeElement<PhoneInsetsNode>() {
    override fun create(): PhoneInsetsNode = PhoneInsetsNode(insets)

    override fun update(
        node: PhoneInsetsNode,
    ) {
        node.setInsets(insets)
    }
}
