package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.io.File

/**
 * Reveals a file through [java.awt.Desktop]. When BROWSE_FILE_DIR is supported the
 * file is shown in its directory; otherwise its parent folder is opened.
 *
 * Returns null when the desktop API or both actions are unsupported. Each call fails
 * with an error result if the file doesn't exist.
 */
@Composable
fun rememberRevealInPlatform(): ((String) -> Result<Unit>)? {
    // Both support checks run on every recomposition, before remember.
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    val canBrowse = desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)
    val canOpen = desktop.isSupported(Desktop.Action.OPEN)
    if (!canBrowse && !canOpen) return null
    // The lambda is keyed on canBrowse and desktop, so it is rebuilt only when browse support or
    // the desktop instance changes.
    return remember(canBrowse, desktop) {
        { path ->
            runCatching {
                val file = File(path)
                // A missing path fails the Result here instead of reaching the desktop call.
                check(file.exists()) { "no such file: $path" }
                if (canBrowse) {
                    // Show the file within its directory.
                    desktop.browseFileDirectory(file)
                } else {
                    // Open the containing folder rather than the file itself.
                    desktop.open(file.parentFile ?: file)
                }
            }
        }
    }
}
