package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.semantics.SemanticsNode

import kotlin.sequences.Sequence

// Function reference to the subtree walk used when clicking.
internal object SubtreeFunction : (SemanticsNode) -> Sequence<SemanticsNode> {
    /**
     * Delegates to subtree so the walk can be passed as a plain (SemanticsNode) -> Sequence value.
     */
    override fun invoke(node: SemanticsNode): Sequence<SemanticsNode> = subtree(node)
}
