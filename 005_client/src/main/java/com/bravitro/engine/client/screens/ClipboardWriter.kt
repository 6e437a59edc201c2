/*
 * Builds a coroutine block that only writes the given text to the clipboard.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

internal fun ClipboardWriter(clipboard: Clipboard, text: String): suspend CoroutineScope.() -> Unit = {
  clipboard.setClipboardText(text)
}
