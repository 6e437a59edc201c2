package com.bravitro.engine.client.screens.code

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.bravitro.engine.client.platform.openExternal
import java.io.File

/**
 * Writes the page to a temporary file, removed on exit, and opens it in the system browser.
 * Returns false when the preview could not be opened.
 */
fun openPreview(html: String, note: String, extra: String): Boolean? {
    return try {
        val file = File.createTempFile("kvinta-preview-", ".html")
        // Removed only when the JVM exits, so the file stays readable while the browser loads it.
        file.deleteOnExit()
        file.writeText(html)
        val uri = file.toURI().toString()
        val opened = openExternal(uri)
        // Only an explicit false is logged; a null result is returned without a message.
        if (opened == false) System.err.println("[CODE-PREVIEW] the browser could not be opened")
        opened
    } catch (e: Exception) {
        System.err.println("[CODE-PREVIEW] preview not opened: ${e::class.simpleName}")
        false
    }
}

@Composable
fun StaticPageHost(
    html: String,
    note: String,
    onClose: () -> Unit,
) {
    // Nothing is shown here; the host closes as soon as a page is offered.
    LaunchedEffect(html) {
        // Keyed on html, so onClose runs again whenever a different page is offered.
        onClose()
    }
}
