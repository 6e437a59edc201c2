package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.io.File

/**
 * A "show a path in the platform's file manager" action for desktop, or null when
 * the [Desktop] API or both of its browse and open actions are unavailable.
 *
 * Uses [Desktop.browseFileDirectory] when the toolkit supports it; otherwise falls
 * back to [Desktop.open] on the file's parent directory. The returned callback takes
 * the absolute path and returns a failed `Result` when the reveal does not work.
 */
@Composable
fun rememberRevealInPlatform(): ((String) -> Result<Unit>)? {
    // Desktop API absent — nothing to reveal into.
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    val supportsBrowse = desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)
    val supportsOpen = desktop.isSupported(Desktop.Action.OPEN)
    // Neither action is available on this platform/toolkit.
    if (!supportsBrowse && !supportsOpen) return null
    // Keyed on the support flag and desktop, so the callback is recreated only when one of them
    // changes.
    return remember(supportsBrowse, desktop) {
        { absolutePath -> revealPath(supportsBrowse, desktop, absolutePath) }
    }
}

/**
 * Reveals [absolutePath] using [desktop]'s file-manager actions. Prefers
 * [Desktop.Action.BROWSE_FILE_DIR]; without it, opens the file's parent directory
 * (or the path itself when it has no parent). Fails when the path does not exist.
 */
private fun revealPath(
    supportsBrowse: Boolean,
    desktop: Desktop,
    absolutePath: String,
): Result<Unit> = runCatching {
    val file = File(absolutePath)
    // check throws, and runCatching turns that into a failed Result instead of letting it reach
    // the caller.
    check(file.exists()) { "no such file: $absolutePath" }
    if (supportsBrowse) {
        desktop.browseFileDirectory(file)
    } else {
        // parentFile is null for a root or a bare name without a directory, so the path itself is
        // opened.
        desktop.open(file.parentFile ?: file)
    }
}
