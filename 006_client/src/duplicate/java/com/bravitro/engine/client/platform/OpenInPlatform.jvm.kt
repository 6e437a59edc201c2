/*
 * Builds Compose-remembered closures that open a file or a folder with the desktop's default
 * handler through java.awt.Desktop, or yields null when that handler cannot open anything. The
 * file opener first requires a regular file and then calls Desktop.open. If that throws, it looks
 * for ERROR_MARKER in the exception message: on a match, and if browsing is supported, it reveals
 * the file's directory instead; otherwise it rethrows with text from buildOpenFailureMessage. Both
 * closures hand every failure back as a failed Result.
 */
package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.io.File

/**
 * Opens a file with the OS default app through [java.awt.Desktop].
 *
 * Returns `null` when AWT's desktop integration or its OPEN action is
 * unavailable, so callers can hide the action.
 */
@Composable
fun rememberOpenInPlatform(
    fileAccess: (String) -> Pair<String, String>,
): (suspend (String, String) -> Result<Unit>)? {
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    if (!desktop.isSupported(Desktop.Action.OPEN)) return null

    // Keyed on fileAccess and desktop, so passing a new fileAccess lambda rebuilds the closure;
    // the closure ignores its second String argument.
    return remember<suspend (String, String) -> Result<Unit>>(fileAccess, desktop) {
        { uri, _ ->
            runCatching {
                // Let fileAccess resolve the path first; its result is not used here.
                fileAccess(uri)
                val file = File(uri)
                // Missing paths and directories both fail here, and runCatching turns the
                // IllegalStateException into a failed Result.
                check(file.isFile) { "no such file: $uri" }
                try {
                    desktop.open(file)
                } catch (e: Exception) {
                    // Only the no-app error gets the browseFileDirectory fallback.
                    // Other failures are rethrown with a readable message.
                    val isNoApp = e.message?.contains(ERROR_MARKER) == true
                    // A marker match without BROWSE_FILE_DIR support falls through to the rethrow,
                    // which then gets the no-app message.
                    if (isNoApp && desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                        desktop.browseFileDirectory(file)
                    } else {
                        throw IllegalStateException(buildOpenFailureMessage(file, e), e)
                    }
                }
            }
        }
    }
}

/**
 * "Open in {file manager}" helper. Same closure pattern + Result wrapper
 * as [rememberOpenInPlatform].
 */
@Composable
fun rememberOpenFolderInPlatform(): ((String) -> Result<Unit>)? {
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    if (!desktop.isSupported(Desktop.Action.OPEN)) return null

    // Keyed only on desktop, so the same closure instance survives recompositions.
    return remember(desktop) { { uri: String -> openFolder(desktop, uri) } }
}

private fun openFolder(desktop: Desktop, uri: String): Result<Unit> = runCatching {
    val file = File(uri)
    check(file.isDirectory) { "no such folder: $uri" }
    desktop.open(file)
}

private fun buildOpenFailureMessage(file: File, e: Exception): String {
    val ext = file.extension
    return when {
        // For a file named report.pages whose error matches the marker, this yields "No app on
        // this Mac opens .pages files."
        e.message?.contains(ERROR_MARKER) == true -> {
            "No app on this Mac opens .$ext files."
        }
        else -> e.message ?: "Could not open ${file.name}"
    }
}

/**
 * Matched as a substring anywhere in the exception message.
 */
private const val ERROR_MARKER = "-10814"
