/*
 * Shows one workspace file on a full screen: a top bar with its name and a back button, above its
 * content. A PreviewViewModel, kept per workspace and path, loads the file and exposes a state
 * flow. This composable collects that flow and draws one view for each ContentState case. The
 * model is disposed when it leaves composition or is replaced.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import org.jetbrains.skia.Image as SkiaImage

/**
 * Preview of one file: its name with a back action, then its content as [PreviewViewModel] reads
 * it (text, image, PDF page, or why it can't be shown). [loadText] reads the text of a file the
 * bytes did not decode; [pathSplitter] gives the folder and relative path of [remotePath].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilePreview(
    name: String,
    workspaceId: String,
    remotePath: String?,
    loadText: suspend (String) -> String?,
    pathSplitter: (String) -> Pair<String, String>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    // The model is keyed on workspaceId and remotePath only, so a new name, loader or splitter
    // with the same keys keeps the old model and the values it captured. A change to either key
    // builds a fresh model.
    val model = remember(workspaceId, remotePath) {
        // A null from loadText is turned into an error that carries the localized unavailable
        // message, so missing text reaches the model as a thrown error and not as a null.
        PreviewViewModel(name, workspaceId, remotePath, { path ->
            loadText(path) ?: error(strings.resolve(UiText.FILE_PREVIEW_UNAVAILABLE))
        }, strings, pathSplitter)
    }
    // Because this is keyed on the model, each replaced model is disposed exactly once, and so is
    // the last one when the screen leaves composition.
    DisposableEffect(model) { onDispose { model.dispose() } }
    val state by model.state.collectAsState()
    Column(modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(name) },
            navigationIcon = { TextButton(onClick = onBack) { Text(strings.resolve(UiText.GO_BACK)) } },
        )
        val content = Modifier.padding(16.dp).testTag("engine.file_preview.content")
        when (val current = state) {
            ContentState.Loading -> CircularProgressIndicator(content)
            is ContentState.Text -> Text(current.value, content.verticalScroll(rememberScrollState()))
            is ContentState.Image -> {
                // The decode is remembered per Image state, so the encoded bytes are decoded into
                // a bitmap once and not on every recomposition.
                val bitmap = remember(current) { SkiaImage.makeFromEncoded(current.bytes).toComposeImageBitmap() }
                Image(bitmap, name, content)
            }
            is ContentState.Pdf -> current.bitmap?.let { Image(it, name, content) } ?: CircularProgressIndicator(content)
            is ContentState.Audio -> Text(name, content)
            is ContentState.Unavailable -> Text(current.message, content)
        }
    }
}
