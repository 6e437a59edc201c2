/*
 * Moves plain text to and from the Compose clipboard on desktop: text is written as an AWT
 * StringSelection, and reading unwraps the entry's AWT transferable on the IO dispatcher, giving
 * null unless it offers string data.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package com.bravitro.engine.client.platform

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.asAwtTransferable

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun createClipEntry(text: String): ClipEntry =
    ClipEntry(StringSelection(text))

suspend fun Clipboard.setClipboardText(text: String) {
    setClipEntry(createClipEntry(text))
}

suspend fun readTextFromClipEntry(clipEntry: ClipEntry): String? = withContext(Dispatchers.IO) {
    // An entry with no AWT transferable gives null rather than failing.
    val transferable = clipEntry.asAwtTransferable ?: return@withContext null
    if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        // A payload that is not a String also gives null through the safe cast.
        transferable.getTransferData(DataFlavor.stringFlavor) as? String
    } else {
        null
    }
}

/** The clipboard's text, or null when it holds none. */
suspend fun getClipboardText(clipboard: Clipboard): String? = clipboard.getClipEntry()?.let { readTextFromClipEntry(it) }
