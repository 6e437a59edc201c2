/*
 * Puts the label on the clipboard, then tells the screen actions that a copy happened.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

/**
 * Copies [label] to the clipboard, then notifies [actions].
 */
internal class CopyToClipboardAction(
    private val clipboard: Clipboard,
    private val label: String,
    private val actions: AccountScreenActions,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        clipboard.setClipboardText(label)
        // Runs only after the clipboard write returns; if that write throws, onCopy is skipped.
        actions.onCopy()
    }
}
