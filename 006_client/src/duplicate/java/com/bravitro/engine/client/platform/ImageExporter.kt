package com.bravitro.engine.client.platform

import com.bravitro.engine.client.strings.ConsoleLogSink
import com.bravitro.engine.client.strings.UiString
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.dialogs.openFileSaver
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves images to a location the user picks in the file saver dialog.
 *
 * The first item is written to the chosen file; the others go next to it under names that
 * do not collide with existing files. File writes run on [Dispatchers.IO].
 */
object ImageExporter : MediaSource {
    override val isAvailable: Boolean = false
    override val isSupported: Boolean = true
    override val kind = SaveTarget.DEVICE
    override suspend fun shareImage(bytes: ByteArray, name: String, mime: String): ExportResult =
        ExportResult.Failed(ConsoleLogSink.format(UiString.IMAGE_SHARE_PREPARE_FAILED))
    override suspend fun saveImage(bytes: ByteArray, name: String, mime: String): ExportResult =
        exportAllCancellable(listOf(FrameItem(bytes, name, mime))) { true }.last

    /** Saves [items], checking [shouldContinue] before each item after the first. */
    override suspend fun exportAllCancellable(items: List<FrameItem>, shouldContinue: () -> Boolean): SavedAll {
        // An empty list returns Completed with zero saved and never opens the dialog.
        val first = items.firstOrNull() ?: return SavedAll(0, ExportResult.Completed)
        System.err.println("[IMAGE-EXPORT] save started files=${items.size}")
        var saved = 0
        return try {
            val base = sanitizeFileName(first.name)
            val name = base.substringBeforeLast('.')
            // The dialog gets the name and extension separately: "shot.png" gives "shot" and
            // "png"; "shot" or "shot." gives no extension.
            val ext = base.substringAfterLast('.', "").takeIf { it.isNotBlank() }
            val chosen = FileKit.openFileSaver(suggestedName = name, extension = ext)
            // A null result means the user dismissed the dialog, so nothing has been written.
            val target = chosen?.file ?: return run {
                System.err.println("[IMAGE-EXPORT] save result=cancelled")
                SavedAll(0, ExportResult.Cancelled)
            }
            withContext(Dispatchers.IO) { target.writeBytes(first.bytes) }
            saved++
            val dir = target.absoluteFile.parentFile
            for (item in items.drop(1)) {
                // The first file is always written once chosen; a stop here still reports the
                // files already saved.
                if (!shouldContinue()) return SavedAll(saved, ExportResult.Cancelled)
                val fileName = sanitizeFileName(item.name)
                withContext(Dispatchers.IO) { uniqueFile(dir!!, fileName).writeBytes(item.bytes) }
                saved++
            }
            System.err.println("[IMAGE-EXPORT] save result=completed saved=$saved")
            SavedAll(saved, ExportResult.Completed)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            System.err.println("[IMAGE-EXPORT] save failed saved=$saved: ${e::class.simpleName}: ${e.message}")
            // saved counts files written before the error, so callers know how far it got.
            SavedAll(saved, ExportResult.Failed(ConsoleLogSink.format(kind.failure)))
        }
    }

    /** Reduce a caller-supplied name to a well-formed file-name component. */
    private fun sanitizeFileName(s: String): String {
        // Keeping only the last path element means a name like "../x/b.png" is written as "b.png"
        // inside the target directory.
        val name = File(s).name
        return if (name == "." || name == ".." || name.isBlank()) "image.png" else name
    }

    /** A file path in [dir] that does not collide, suffixing " (2)", " (3)"… if needed. */
    private fun uniqueFile(dir: File, name: String): File {
        val base = name.substringBeforeLast('.')
        val ext = name.substringAfterLast('.', "")
        val suffix = if (ext.isEmpty()) "" else ".$ext"
        var n = 1
        var candidate = File(dir, name)
        // Numbering starts at 2: if "b.png" exists, try "b (2).png", then "b (3).png"; "notes"
        // becomes "notes (2)".
        while (candidate.exists()) {
            n++
            candidate = File(dir, "$base ($n)$suffix")
        }
        return candidate
    }
}
