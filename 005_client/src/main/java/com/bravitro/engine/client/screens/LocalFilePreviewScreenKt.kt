package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.mirror.ProjectFileStore
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.storage.decodeText

/**
 * Preview for a file inside a bound local folder.
 *
 * The preview path is only handed on when [bindings] can resolve
 * [absolutePath]; otherwise the preview gets no path and the loader yields null.
 *
 * @param absolutePath the local file's absolute path.
 * @param name the file's display name.
 * @param bindings the folder bindings used to resolve and read the file.
 * @param onBack invoked when the user navigates back.
 */
@Composable
fun LocalFilePreviewScreen(
    absolutePath: String,
    name: String,
    bindings: ProjectFolderBinding,
    onBack: () -> Unit,
) {
    // Any failure while resolving counts as unbound, so the screen still renders and only the
    // preview content is withheld.
    val isBound = runCatching { bindings.findOwnedBinding(absolutePath) }.isSuccess
    val previewPath = if (isBound) absolutePath else null
    val loadPreview =
        remember<suspend (String) -> String?>(isBound, bindings) {
            { path ->
                if (!isBound) {
                    null
                } else {
                    // Resolved again from the path the preview passes in, because the earlier
                    // check only covered absolutePath.
                    val (root, relativePath) = bindings.findOwnedBinding(path)
                    val bytes = ProjectFileStore(root).readBytes(relativePath)
                    val text = bytes?.let { decodeText(it) }
                    // Release runs only after a successful read; if requireFile or readBytes
                    // throws, this line is skipped.
                    bindings.release()
                    text
                }
            }
        }
    // Remembered per bindings so FilePreview receives the same function reference across
    // recompositions.
    val requireFile = remember(bindings) { bindings::findOwnedBinding }
    FilePreview(
        name,
        absolutePath,
        previewPath,
        loadPreview,
        requireFile,
        onBack,
        Modifier.testTag("engine.local_file_preview"),
    )
}
