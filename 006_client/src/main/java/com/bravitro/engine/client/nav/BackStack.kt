package com.bravitro.engine.client.nav

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Back registry for open overlays: the most recently registered close
 * action handles back. Apps register through [BackClosesOverlay].
 */
object BackStack {

    private val stack = mutableListOf<Registration>()

    private val depth = MutableStateFlow(0)

    /** Number of currently registered overlays. */
    val depthFlow: StateFlow<Int> = depth.asStateFlow()

    /**
     * Runs the close action of the top registered overlay, if it has one,
     * and reports back as consumed (true); otherwise not consumed.
     */
    fun pop(): Boolean {
        val top = stack.lastOrNull() ?: return false
        // A registration whose action is null still consumes back, with nothing run.
        top.closeAction()?.invoke()
        return true
    }

    /** Registers [closeAction]; the returned function unregisters it. */
    fun push(closeAction: () -> (() -> Unit)?): () -> Unit {
        val registration = Registration(closeAction)
        stack.add(registration)
        // Kept equal to the stack size after every push and unregister.
        depth.value = stack.size
        return {
            // Removal matches this exact registration, so a repeated call changes nothing.
            stack.remove(registration)
            depth.value = stack.size
        }
    }

    /**
     * A plain class compares by identity, so each push stays distinct.
     */
    private class Registration(val closeAction: () -> (() -> Unit)?)
}
