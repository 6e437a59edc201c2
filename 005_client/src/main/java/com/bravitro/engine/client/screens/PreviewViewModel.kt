/*
 * Loads one file's bytes once, on construction, and publishes what kind of preview it gets as a
 * ContentState through state. The kind is chosen in a fixed order: PDF, image, audio, unsupported
 * or binary, and finally text. A PDF with pages is kept open in pdfDocument, and showPage renders
 * one page at a time, each new render cancelling the one before. dispose clears the document,
 * starts closing it and then cancels the scope, so nothing runs after it.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.WorkspaceFileTypes
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.ProjectFileStore
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.PdfPageRenderer
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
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

/**
 * Three-tier content detection: magic bytes → extension → NUL-byte fallback.
 * Cancels in-flight render on page change and on [dispose].
 */
public class PreviewViewModel(
  private val fileName: String,
  internal val workspaceId: String,
  private val remotePath: String?,
  internal val fetchBytes: suspend (remotePath: String) -> String,
  internal val strings: StringResolver,
  private val pathSplitter: (projectId: String) -> Pair<String, String>,
) {
  /**
   * SupervisorJob keeps one failed child, such as a page render, from cancelling the load or later
   * renders.
   */
  private val scope: CoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /**
   * Stays Loading until loadPreview writes a final state.
   */
  internal val mutableState: MutableStateFlow<ContentState> =
    MutableStateFlow(ContentState.Loading)

  /** Observable content state for UI collection. */
  public val state: StateFlow<ContentState> = mutableState.asStateFlow()

  /**
   * Set only for a PDF with at least one page; showPage does nothing while this is null.
   */
  private var pdfDocument: PdfPageRenderer? = null

  /**
   * Latest page render, handed to the next render and to the close step in dispose.
   */
  private var renderJob: Job? = null

  init {
    scope.launch { loadPreview() }
  }

  private suspend fun loadPreview() {
    try {
      val extension = WorkspaceFileTypes.extensionOf(fileName)
      // With a remote path the bytes come from the local project store; without one, only image
      // extensions fall back to fetchBytes, and any other file gets null bytes.
      val bytes = remotePath?.let { path ->
        val (projectId, relativePath) = pathSplitter(path)
        val mirror = MirrorClient2()
        val stat = mirror.readText(path)
          ?: error(strings.resolve(UiText.FILE_PREVIEW_NOT_ON_DEVICE))
        // The limit is 32 × 1024 × 1024 = 33,554,432 bytes; a file of exactly that size passes.
        require(stat.sizeBytes <= MAX_FILE_BYTES) {
          strings.resolve(UiText.FILE_PREVIEW_TOO_LARGE)
        }
        val store = ProjectFileStore(projectId)
        store.readBytes(relativePath).also { pathSplitter(path) }
      }
        // A picture not on this device: its bytes as the fetched text holds them, one character a byte.
        ?: if (extension in WorkspaceFileTypes.imageExtensions) fetchBytes(workspaceId).let { t -> ByteArray(t.length) { t[it].code.toByte() } } else null

      // Masking turns signed bytes into 0..255, so -119 becomes 0x89 and can equal the hex
      // literals below.
      val magicBytes = bytes?.take(12)?.map { it.toInt() and 0xFF } ?: emptyList()
      val header5 = bytes?.take(5)?.toByteArray()?.decodeToString()
      val isPdfMagic = header5 == "%PDF-"
      // && binds tighter than ||, so the last signature needs both its first four bytes and bytes
      // 8 to 11; with fewer than 12 bytes, drop(8) is too short to match.
      val isImageMagic =
        magicBytes.take(4) == listOf(0x89, 0x50, 0x4E, 0x47) ||
        magicBytes.take(3) == listOf(0xFF, 0xD8, 0xFF) ||
        magicBytes.take(3) == listOf(0x47, 0x49, 0x46) ||
        magicBytes.take(4) == listOf(0x52, 0x49, 0x46, 0x46) &&
        magicBytes.drop(8) == listOf(0x57, 0x45, 0x42, 0x50)

      if (bytes != null && (isPdfMagic || extension in WorkspaceFileTypes.pdfExtensions)) {
        // NonCancellable lets the open finish even during cancellation, so the document always
        // exists to be stored or closed.
        val doc = withContext(NonCancellable + defaultDispatcher, OpenDocumentAction(bytes))

        try {
          // A load cancelled while opening ends here, and the document is closed instead of kept.
          coroutineContext.ensureActive()
          // Keep the document open so every page can be selected directly.
          if (doc.pageCount > 0) {
            pdfDocument = doc
          } else {
            throw IllegalArgumentException(
              strings.resolve(UiText.FILE_PREVIEW_PDF_EMPTY),
            )
          }
        } catch (error: Exception) {
          // Closes on any failure, including cancellation, before rethrowing.
          doc.close()
          throw error
        }
        // Publishes page 0 and starts its render.
        showPage(0)
        return
      }

      if (bytes != null && (isImageMagic || extension in WorkspaceFileTypes.imageExtensions)) {
        mutableState.value = ContentState.Image(bytes)
        return
      }

      // Audio is chosen by extension only: "wav" gives audio/wav and "mp3" gives audio/mpeg.
      if (bytes != null && extension in AUDIO_EXTENSIONS) {
        mutableState.value = ContentState.Audio(
          bytes,
          if (extension == "wav") "audio/wav" else "audio/mpeg",
        )
        return
      }

      // These extensions are refused even when bytes is null; the binary test applies only when
      // bytes exist.
      if (extension in WorkspaceFileTypes.archiveExtensions ||
        extension in WorkspaceFileTypes.officeOpenXmlExtensions ||
        extension in WorkspaceFileTypes.legacyOfficeExtensions ||
        bytes != null && bytes.isBinary()
      ) {
        mutableState.value =
          ContentState.Unavailable(
            strings.resolve(UiText.FILE_PREVIEW_USE_OTHER_APP),
          )
        return
      }

      val text = withContext(defaultDispatcher, ResolveDocumentIdAction(bytes, this))
      mutableState.value = if (text == null) {
        ContentState.Unavailable(strings.resolve(UiText.FILE_PREVIEW_UNAVAILABLE))
      } else {
        // A 500,000-character text keeps 400,000 characters and sets truncated to true.
        ContentState.Text(
          value = text.take(MAX_TEXT_LENGTH),
          markdown = extension in MARKDOWN_EXTENSIONS,
          truncated = text.length > MAX_TEXT_LENGTH,
        )
      }
    } catch (error: Exception) {
      // Rethrown so a cancelled load ends without publishing Unavailable.
      if (error is CancellationException) throw error
      val message = if (isMirrorMissing(error)) {
        strings.resolve(UiText.FILE_NO_LONGER_ON_SERVER)
      } else {
        error.message ?: strings.resolve(
          UiText.FILE_PREVIEW_READ_FAILED,
        )
      }
      mutableState.value = ContentState.Unavailable(message)
    }
  }

  /** Navigate to [pageIndex], cancelling any in-flight render. */
  public fun showPage(pageIndex: Int) {
    val doc = pdfDocument ?: return
    // An out-of-range index leaves state and the current render unchanged.
    if (pageIndex < 0 || pageIndex >= doc.pageCount) return
    val previous = renderJob
    previous?.cancel()
    // The page index and count are published at once, before the render finishes.
    mutableState.value = ContentState.Pdf(pageIndex, doc.pageCount)
    renderJob =
      scope.launch(block = LoadPagePreviewAction(previous, this, pageIndex, doc))
  }

  /** Release upstream PDF renderer and cancel all coroutines. */
  public fun dispose() {
    val document = pdfDocument
    // Cleared first, so showPage returns early after dispose.
    pdfDocument = null
    val previousRender = renderJob
    if (document != null) {
      // UNDISPATCHED starts the close right away in the caller, before scope.cancel() below; a
      // coroutine that has not started when its scope is cancelled would never run its block.
      scope.launch(
        start = CoroutineStart.UNDISPATCHED,
        block = CloseDocumentRunner(previousRender, document),
      )
    }
    scope.cancel()
  }

  public companion object {
    private const val MAX_FILE_BYTES = 32L * 1024L * 1024L

    private val AUDIO_EXTENSIONS = setOf("mp3", "wav")

    private const val MAX_TEXT_LENGTH = 400_000

    private val MARKDOWN_EXTENSIONS = setOf("md", "markdown")

    // Treats content as binary when it has a NUL byte or more than 1% control characters;
    // UTF-16 byte order marks count as text.
    private fun ByteArray.isBinary(): Boolean {
      // A leading UTF-16 byte order mark in either byte order counts as text before any other
      // test.
      if (size >= 2 &&
        (this[0] == 0xFF.toByte() && this[1] == 0xFE.toByte() ||
          this[0] == 0xFE.toByte() && this[1] == 0xFF.toByte())
      ) {
        return false
      }
      // Only the first 8,192 bytes are examined.
      val sample = take(8_192)
      if (sample.any { it == 0.toByte() }) return true
      val controls = sample.count { value ->
        val unsigned = value.toInt() and 0xFF
        // Tab, line feed, form feed and carriage return are not counted.
        unsigned < 32 && unsigned !in listOf(9, 10, 12, 13)
      }
      // Integer division: a full sample allows 81 control bytes, while a sample under 100 bytes
      // allows none.
      return controls > sample.size / 100
    }
  }
}
