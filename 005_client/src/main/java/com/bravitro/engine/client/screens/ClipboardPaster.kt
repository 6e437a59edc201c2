/*
 * Builds a coroutine block that appends clipboard text to the field's current value and passes the
 * result to the change callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.State
import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.getClipboardText
import kotlinx.coroutines.CoroutineScope

internal fun ClipboardPaster(
  clipboard: Clipboard,
  currentText: State<String>,
  onValueChange: State<(String) -> Unit>,
  singleLine: State<Boolean>
): suspend CoroutineScope.() -> Unit = {
  getClipboardText(clipboard)?.let { clipText ->
    val combined = currentText.value + clipText
    // In single-line mode, "ab" plus a clipboard "c\nd" gives "abcd".
    val sanitized = if (singleLine.value) combined.replace("\n", "") else combined
    onValueChange.value(sanitized)
  }
}
