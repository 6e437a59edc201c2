package com.bravitro.engine.client.screens

import androidx.compose.runtime.State
import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

/**
 * Copies the text to the clipboard, then clears the field only if its value is still that text.
 * If the value has changed meanwhile, the field is left untouched.
 */
internal fun ClipboardClearer(
  clipboard: Clipboard,
  text: String,
  currentText: State<String>,
  onValueChange: State<(String) -> Unit>
): suspend CoroutineScope.() -> Unit = {
  clipboard.setClipboardText(text)
  if (currentText.value == text) {
    // Runs after the clipboard write, so text typed during the suspension is kept rather than
    // erased.
    onValueChange.value("")
  }
}
