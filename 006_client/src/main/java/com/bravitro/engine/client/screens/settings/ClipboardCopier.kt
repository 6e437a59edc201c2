package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

/**
 * Copies [text] to the clipboard, then marks [offerVisible] as set.
 */
internal class ClipboardCopier(
  private val clipboard: Clipboard,
  private val text: String,
  private val offerVisible: MutableState<Boolean>,
) {
  suspend fun run(scope: CoroutineScope) {
    clipboard.setClipboardText(text)
    // The offer is only marked visible after setClipboardText returns; if it throws, offerVisible stays
    // unchanged.
    setOfferVisible(offerVisible, true)
  }
}
