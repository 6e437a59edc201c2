package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.io.File

/**
 * Shares a file through the native export picker. Returns null when
 * [NativeExportBridge] isn't available; the caller shows the share action only
 * when non-null.
 *
 * [fileAccess] is invoked with the file path before sharing. A picker result
 * other than 0 or 1 is reported as a failure.
 */
@Composable
fun rememberShareFile(
    fileAccess: (String) -> Pair<String, String>,
): (suspend (filePath: String, displayName: String?) -> Result<Unit>)? {
    // On anything but macOS the share action is hidden because null is returned.
    if (!NativeExportBridge.isMacOs) return null
    return remember(fileAccess) {
        { filePath, displayName ->
            runCatching {
                // The returned pair is ignored; only the call itself happens before sharing.
                fileAccess(filePath)
                val file = java.io.File(filePath)
                // isFile rejects directories as well as missing paths.
                check(file.isFile) { "no such file: $filePath" }
                // Share under the display name only when it differs from the
                // file's own name.
                val shareName = displayName?.let { MarkdownHtmlConverter.titleFromPath(it, filePath) }
                val path = file.toPath()
                val result = if (shareName == null || shareName == file.name) {
                    NativeExportBridge.exportImage(path, false)
                } else {
                    // A differing share name goes through a temporary file carrying that name, and
                    // the export runs on that file instead.
                    NativeExportBridge.withTempFile(shareName, path) { share ->
                        NativeExportBridge.exportImage(share, false)
                    }
                }
                // Both 0 and 1 count as success; any other code, e.g. 2, fails the Result with the
                // code in the message.
                check(result == 0
                    || result == 1) {
                    "share picker result $result"
                }
            }
        }
    }
}
