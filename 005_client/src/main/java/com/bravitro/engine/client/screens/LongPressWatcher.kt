/*
 * Builds an endless pointer loop that calls the callback when a press is held without moving for
 * 500 ms.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

private const val LONG_PRESS_DELAY_MILLIS = 500L

internal fun LongPressWatcher(onLongPress: () -> Unit): suspend AwaitPointerEventScope.() -> Unit = {
  while (true) {
    val event = awaitPointerEvent()
    if (event.type == PointerEventType.Press) {
      // Null means the pointer was neither released nor moved before the timeout.
      val released = withTimeoutOrNull(LONG_PRESS_DELAY_MILLIS) {
        while (true) {
          val type = awaitPointerEvent().type
          // Events of any other type keep the wait going.
          if (type == PointerEventType.Release || type == PointerEventType.Move) break
        }
        false
      }
      // A release or move at 200 ms returns false and skips the callback, while holding still past
      // 500 ms returns null.
      if (released == null) onLongPress()
    }
  }
}
