/*
 * Builds the read-only preview for one workspace file and publishes it through state. Construction
 * starts load, which reads mirrored bytes when sourceData is set and checks their first bytes. It
 * then picks PDF, image, audio, unavailable or text, in that order. For a PDF the open renderer
 * stays in document, and renderPage swaps Pdf states as pages render, each render waiting for the
 * one before it. close must be the last call: it clears document, closes the renderer once any
 * pending render ends, and cancels the scope.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.WorkspaceFiles
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.MirrorReader
import com.bravitro.engine.client.platform.PdfPageRenderer
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.storage.TextDecoder
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Loads a workspace file for read-only preview. PDFs, images and audio are shown from the mirrored
 * bytes; office documents, archives and binary data point the user to another app; everything else
 * is shown as text. Mirrored files above the size limit are rejected before they are read, and the
 * text preview is capped.
 */
class FilePreviewModel(
    private val fileName: String,
    private val cacheKey: String,
    private val sourceData: String?,
    private val loader: suspend (String) -> String?,
    private val strings: StringResolver,
    private val nameSplitter: (String) -> Pair<String, String>,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main keeps state writes and
     * the document and renderJob fields on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _state = MutableStateFlow<PreviewState>(PreviewState.Loading)
    val state: StateFlow<PreviewState> = _state.asStateFlow()

    /**
     * Set only after a PDF opened with at least one page; renderPage does nothing while it is
     * null.
     */
    private var document: PdfPageRenderer? = null
    private var renderJob: Job? = null

    init {
        scope.launch { load() }
    }

    /**
     * Every failure except cancellation ends as PreviewState.Unavailable, so the state never stays
     * at Loading after a normal finish.
     */
    private suspend fun load() {
        try {
            val extension = WorkspaceFiles.extensionOf(fileName)
            // Only mirrored sources are read as bytes. A null sourceData skips straight to the
            // loader in the text branch unless the extension is office or archive.
            val mirrored = sourceData?.let { source ->
                val (baseUrl, name) = nameSplitter(source)
                val metadata = MirrorClient2().readText(source)
                    ?: error(strings.resolve(UiString.FILE_PREVIEW_NOT_ON_DEVICE))
                // The size comes from metadata, so files over 32 MiB (33,554,432 bytes) fail
                // before any bytes are read. The exception message becomes the Unavailable text in
                // the catch.
                if (metadata.sizeBytes > MAX_FILE_BYTES) {
                    throw IllegalArgumentException(strings.resolve(UiString.FILE_PREVIEW_TOO_LARGE))
                }
                MirrorReader(baseUrl).read(name).also { nameSplitter(source) }
            }
            // Bytes are masked to 0..255 so they compare with the unsigned constants below. The
            // list is empty when nothing is mirrored.
            val signature = mirrored?.take(12)?.map { it.toInt() and 0xFF }.orEmpty()
            val looksLikePdf = mirrored?.take(5)?.toByteArray()?.decodeToString() == "%PDF-"
            val sniffedImageType = when {
                signature.take(4) == listOf(0x89, 0x50, 0x4E, 0x47) -> "image/png"
                signature.take(3) == listOf(0xFF, 0xD8, 0xFF) -> "image/jpeg"
                signature.take(3) == listOf(0x47, 0x49, 0x46) -> "image/gif"
                // WebP needs the first four bytes and bytes 8 to 11. A file shorter than 12 bytes
                // leaves drop(8) too short to match.
                signature.take(4) == listOf(0x52, 0x49, 0x46, 0x46) &&
                    signature.drop(8) == listOf(0x57, 0x45, 0x42, 0x50) -> "image/webp"
                else -> null
            }

            // The PDF branch comes first, and a %PDF- header wins even when the extension says
            // otherwise.
            if (mirrored != null && (looksLikePdf || extension in WorkspaceFiles.pdfExtensions())) {
                // NonCancellable lets the constructor finish, so an opened renderer always reaches
                // the try below and is closed on failure.
                val opened = withContext(NonCancellable + defaultDispatcher) {
                    PdfPageRenderer(mirrored)
                }
                try {
                    // A cancellation during opening surfaces here, and the catch closes the
                    // renderer before rethrowing.
                    coroutineContext.ensureActive()
                    if (opened.pageCount <= 0) {
                        throw IllegalArgumentException(strings.resolve(UiString.FILE_PREVIEW_PDF_EMPTY))
                    }
                    document = opened
                } catch (error: Exception) {
                    opened.close()
                    throw error
                }
                renderPage(0)
                return
            }
            // A sniffed type wins over the extension. Otherwise the extension forms the type, so
            // "png" gives "image/png".
            if (mirrored != null && (sniffedImageType != null || extension in WorkspaceFiles.imageExtensions())) {
                _state.value = PreviewState.Image(mirrored, sniffedImageType ?: "image/$extension")
                return
            }
            if (mirrored != null && extension in AUDIO_EXTENSIONS) {
                _state.value = PreviewState.Audio(mirrored, if (extension == "wav") "audio/wav" else "audio/mpeg")
                return
            }
            // Office and archive files are turned away even when nothing is mirrored. Other files
            // are turned away only when their bytes look binary.
            if (extension in WorkspaceFiles.officeExtensions() ||
                extension in WorkspaceFiles.archiveExtensions() ||
                mirrored != null && isBinary(mirrored)
            ) {
                _state.value = PreviewState.Unavailable(strings.resolve(UiString.FILE_PREVIEW_USE_OTHER_APP))
                return
            }
            val text = withContext(defaultDispatcher) {
                // Mirrored bytes are decoded; only without them is the loader asked for cacheKey.
                mirrored?.let(TextDecoder::decode) ?: loader(cacheKey)
            }
            _state.value = if (text == null) {
                PreviewState.Unavailable(strings.resolve(UiString.FILE_PREVIEW_UNAVAILABLE))
            } else {
                // For a 500,000-character text, the first 400,000 are kept and truncated is true.
                PreviewState.Text(
                    text = text.take(MAX_TEXT_CHARS),
                    markdown = extension in MARKDOWN_EXTENSIONS,
                    truncated = text.length > MAX_TEXT_CHARS,
                )
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so that closing the scope stops the load instead of showing
            // an error.
            if (error is CancellationException) throw error
            val message = when {
                // Errors that PromptBatchProcessor.isNotFound accepts get the not-on-server text.
                // Others show their own message, or the generic read failure when it is null.
                PromptBatchProcessor.isNotFound(error) -> strings.resolve(UiString.FILE_NO_LONGER_ON_SERVER)
                else -> error.message ?: strings.resolve(UiString.FILE_PREVIEW_READ_FAILED)
            }
            _state.value = PreviewState.Unavailable(message)
        }
    }

    fun renderPage(page: Int) {
        val current = document ?: return
        // With 3 pages only 0, 1 and 2 render; other values are ignored without changing state.
        if (page !in 0 until current.pageCount) return
        val previous = renderJob
        previous?.cancel()
        // Show the requested page without a bitmap until it has been rendered.
        _state.value = PreviewState.Pdf(page, current.pageCount)
        renderJob = scope.launch {
            // Waiting for the cancelled render means two renders never use the same document at
            // once.
            previous?.join()
            try {
                val image = withContext(defaultDispatcher) {
                    current.renderPage(page, width = 1600)
                }
                _state.value = PreviewState.Pdf(page, current.pageCount, image)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                val message = error.message ?: strings.resolve(UiString.FILE_PREVIEW_PDF_PAGE_FAILED)
                _state.value = PreviewState.Unavailable(message)
            }
        }
    }

    fun close() {
        val current = document
        document = null
        val activeRender = renderJob
        if (current != null) {
            // UNDISPATCHED starts this before the scope is cancelled below. NonCancellable then
            // lets the join and the close finish despite that cancellation.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                withContext(NonCancellable + defaultDispatcher) {
                    // Wait for the last page render to finish before closing the document it uses.
                    activeRender?.join()
                    try {
                        current.close()
                    } catch (error: Throwable) {
                        Logger.withTag("FilePreview").w(error) {
                            "PDF preview not closed cleanly: ${error.message}"
                        }
                    }
                }
            }
        }
        // Stops load and any render. A later renderPage returns at once because document is
        // already null.
        scope.cancel()
    }

    companion object {
        private const val MAX_TEXT_CHARS = 400_000
        private const val MAX_FILE_BYTES = 32L * 1024L * 1024L
        private val AUDIO_EXTENSIONS = setOf("mp3", "wav")
        private val MARKDOWN_EXTENSIONS = setOf("md", "markdown")

        // UTF-16 byte order marks count as text; otherwise a NUL byte or more than 1% control
        // characters in the first 8 KiB marks the data as binary.
        private fun isBinary(bytes: ByteArray): Boolean {
            // A leading FF FE or FE FF pair returns text before any sampling.
            if (bytes.size >= 2 &&
                ((bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte()) ||
                    (bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte()))
            ) {
                return false
            }
            val sample = bytes.take(8_192)
            // The limit uses integer division. 8,192 bytes allow 81 control bytes, so 82 mean
            // binary, and under 100 bytes a single one does. Tab, newline, form feed and carriage
            // return are not counted, nor is any byte at 0x80 or above.
            return sample.any { it == 0.toByte() } ||
                sample.count {
                    val code = it.toInt() and 0xFF
                    code < 0x20 && code !in listOf('\t'.code, '\n'.code, 0x0C, '\r'.code)
                } > sample.size / 100
        }
    }
}
