/*
 * Builds an endless pointer loop that calls the callback on each press made while the secondary
 * button is down.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed

internal fun SecondaryPressAwaiter(onSecondaryPress: () -> Unit): suspend AwaitPointerEventScope.() -> Unit = {
  while (true) {
    // Reading in the Initial pass sees the event before other handlers, and since nothing is
    // consumed, they still receive the press.
    val event = awaitPointerEvent(PointerEventPass.Initial)
    if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
      onSecondaryPress()
    }
  }
}
