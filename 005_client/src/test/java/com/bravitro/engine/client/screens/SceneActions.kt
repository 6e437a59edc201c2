/*
 * Semantics helpers shared by the screen tests. act polls a scene for a tagged node and runs an
 * action on it, find searches a node's subtree depth first, and onUiThread runs a block on the
 * Swing event thread and hands back its result or exception.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import javax.swing.SwingUtilities
import kotlin.test.assertTrue

/** Runs [action] on the node tagged [tag] once it shows and takes it. */
internal fun act(scene: ImageComposeScene, tag: String, action: (SemanticsNode) -> Boolean?) {
    // Tries every 100 ms for up to 15 s. Only a true from the action ends the loop, so null or
    // false means try again.
    val deadline = System.currentTimeMillis() + 15_000
    var done = false
    while (!done && System.currentTimeMillis() < deadline) {
        Thread.sleep(100)
        done = onUiThread {
            scene.render()
            scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }?.let(action) == true
        }
    }
    assertTrue(done, tag)
}

internal fun SemanticsNode.find(tag: String): SemanticsNode? =
    if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find(tag) }

internal fun <T> onUiThread(block: () -> T): T {
    var result: Result<T>? = null
    // invokeAndWait blocks until the block has run. runCatching carries any exception back so
    // getOrThrow rethrows it on the calling thread.
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}
