package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.awt.Desktop
import java.io.File

private const val OPEN_FAILURE_CODE = "-10814" // macOS error code when no app handles the file type.

/**
 * Opens an on-disk file with whatever app the host OS associates with it, via
 * [java.awt.Desktop.open]. `null` when the JVM has no desktop integration (e.g. a headless
 * environment) or can't open files.
 *
 * [fileAccess] is called with the path before the file is opened. If no app handles the file's
 * type, falls back to revealing it via `Desktop.browseFileDirectory` where that is supported;
 * otherwise the failure is returned.
 */
@Composable
fun rememberOpenInPlatform(fileAccess: (String) -> Pair<String, String>): (suspend (String, String) -> Result<Unit>)? {
    // Each check returns null before any remember call, so callers can hide the action; a later
    // change in desktop support changes which remember calls run.
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    if (!desktop.isSupported(Desktop.Action.OPEN)) return null
    return remember(fileAccess, desktop) {
        // The desktop work here is synchronous, so the body runs in place without suspending.
        val open: suspend (String, String) -> Result<Unit> = { path, _ ->
            runCatching {
                // Runs before the existence check, so it sees the path even when the file turns
                // out to be missing.
                fileAccess(path)
                val file = File(path)
                // Directories fail here; they go through rememberOpenFolderInPlatform instead.
                check(file.isFile) { "no such file: $path" }
                try {
                    desktop.open(file)
                } catch (e: Exception) {
                    // The failure kind is known only from the exception text, so any message that
                    // lacks this code is rethrown with its cause kept.
                    if (e.message?.contains(OPEN_FAILURE_CODE) == true &&
                        desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                        desktop.browseFileDirectory(file) // no app handles the type: reveal instead
                    } else {
                        // Wrapped so the Result carries a readable message while the original
                        // exception stays reachable as the cause.
                        throw IllegalStateException(describeOpenFailure(file, e), e)
                    }
                }
            }
        }
        open
    }
}

// Turns the macOS "no app for this type" code into a readable message.
private fun describeOpenFailure(file: File, e: Exception): String =
    if (e.message?.contains(OPEN_FAILURE_CODE) == true)
        "No app on this Mac opens .${file.extension} files."
    else
        e.message ?: "Could not open ${file.name}"

/**
 * Opens a native folder path in the OS file manager, via [Desktop.open]. `null` when the JVM has
 * no desktop integration (e.g. a headless environment) or can't open files.
 */
@Composable
fun rememberOpenFolderInPlatform(): ((String) -> Result<Unit>)? {
    if (!Desktop.isDesktopSupported()) return null
    val desktop = Desktop.getDesktop()
    if (!desktop.isSupported(Desktop.Action.OPEN)) return null
    return remember(desktop) {
        { nativePath: String -> openFolder(desktop, nativePath) }
    }
}

// `open` on a directory launches the OS file manager showing its contents.
private fun openFolder(desktop: Desktop, nativePath: String): Result<Unit> = runCatching {
    val folder = File(nativePath)
    // Fails with a message when the path is missing or is a plain file, so open is never called on
    // a missing path.
    check(folder.isDirectory) { "no such folder: $nativePath" }
    desktop.open(folder)
}
