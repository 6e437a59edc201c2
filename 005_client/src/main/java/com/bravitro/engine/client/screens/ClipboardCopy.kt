package com.bravitro.engine.client.screens

import androidx.compose.ui.platform.Clipboard
import com.bravitro.engine.client.platform.setClipboardText
import kotlinx.coroutines.CoroutineScope

/**
 * Places [text] on [clipboard] when invoked in a coroutine scope.
 */
internal class ClipboardCopy(
    private val clipboard: Clipboard,
    private val text: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is accepted to fit the function type but is not used; the copy runs in the
     * caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        clipboard.setClipboardText(text)
    }
}
