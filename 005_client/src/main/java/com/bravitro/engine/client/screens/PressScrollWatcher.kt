package com.bravitro.engine.client.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

/** Resets [tracker] on every press or scroll event, observed in the initial pass. */
internal class PressScrollWatcher(private val tracker: VisibleItemTracker) {
    /**
     * Runs until the pointer-input coroutine is cancelled.
     */
    suspend fun AwaitPointerEventScope.watch() {
    while (true) {
      // The Initial pass sees the event before children consume it, so presses and scrolls reach
      // the tracker even when a child handles them.
      val event = awaitPointerEvent(PointerEventPass.Initial)
      if (event.type == PointerEventType.Press || event.type == PointerEventType.Scroll) {
        tracker.reset()
      }
    }
    }
}
