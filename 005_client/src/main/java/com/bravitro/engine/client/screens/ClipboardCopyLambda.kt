/*
 * Stores one string and writes it to the clipboard each time it is invoked as a suspending block
 * that takes a CoroutineScope.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

internal class ClipboardCopyLambda(
    private val clipboard: Clipboard,
    private val text: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        clipboard.setClipboardText(text)
    }
}
