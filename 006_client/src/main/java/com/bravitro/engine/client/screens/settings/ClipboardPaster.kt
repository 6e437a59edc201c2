package com.bravitro.engine.client.screens.settings

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.getClipboardText
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the clipboard and, if it holds text, hands it to [actions].
 */
internal class ClipboardPaster(private val clipboard: Clipboard, private val actions: ImportActions) {
  suspend fun run(scope: CoroutineScope) {
    val text = getClipboardText(clipboard)
    // A null read never reaches onPaste, so pasted text is left as it was.
    if (text != null) {
      actions.onPaste(text)
    }
  }
}
