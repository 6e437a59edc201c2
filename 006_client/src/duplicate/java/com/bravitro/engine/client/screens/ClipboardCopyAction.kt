/*
 * Captures a clipboard and the text to copy, so callers later run the copy by invoking the object
 * as a suspend function.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.copyToClipboard

/**
 * Suspending copy of [label] to [clipboard].
 */
private class ClipboardCopyAction(
    private val clipboard: Clipboard,
    private val label: String,
) {
    suspend operator fun invoke() {
        copyToClipboard(clipboard, label)
    }
}
