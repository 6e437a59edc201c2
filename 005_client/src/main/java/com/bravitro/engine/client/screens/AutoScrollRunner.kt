/*
 * A coroutine effect body that only delegates to the tracker's observeVisibleKeys, suspending
 * while that call does.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class AutoScrollRunner(private val tracker: VisibleItemTracker) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        tracker.observeVisibleKeys()
    }
}
