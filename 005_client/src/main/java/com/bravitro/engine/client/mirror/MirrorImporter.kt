/*
 * Imports user-picked files into a mirrored workspace directory and supplies the messages and name
 * choices around that import. importFiles walks the picked files in order and sorts each one into
 * result lists. For each accepted file it normalizes the path, picks an unused name through
 * reserveFreeName and writes the bytes through MirrorClient2. describeRejection turns the
 * FileTypes classification into user text, and availableName applies the same numbering rule
 * against a check the caller supplies.
 */
package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.FileStatus as ImportSourceKind
import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.api.workspace.WorkspaceFileTypes as FileTypes
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.screens.PickFailure
import com.bravitro.engine.client.screens.PickedFile
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

private val importLogger = Logger.withTag("ImportFiles")

/**
 * Returns null when FileTypes gives no rejection kind for the name (it is readable).
 */
fun describeRejection(resolver: StringResolver, name: String): String? {
    // The extension is passed to the two messages that name the format; the no-extension message
    // takes no argument.
    val base = FileTypes.extensionOf(name)
    return when (FileTypes.classify(name)) {
        ImportSourceKind.NO_EXTENSION -> resolver.resolve(UiText.SOURCE_REJECTED_NO_EXTENSION)
        ImportSourceKind.EXPORT_NEEDED -> resolver.resolve(UiText.SOURCE_REJECTED_EXPORT_NEEDED, base)
        ImportSourceKind.UNREADABLE -> resolver.resolve(UiText.SOURCE_REJECTED_UNREADABLE, base)
        null -> null
    }
}

suspend fun importFiles(
    client: MirrorClient2,
    dir: String,
    files: List<PickedFile>,
    band: FileLimitBand = PlanLimits.freeBand,
): ImportResult {
    val imported = mutableListOf<String>()
    val writtenAs = mutableListOf<Pair<PickedFile, String>>()
    val skipped = mutableListOf<String>()
    val tooLarge = mutableListOf<String>()
    val packageMisuse = mutableListOf<String>()
    val overBudget = mutableListOf<String>()
    // Every rejected file lands in skipped, and tooLarge, packageMisuse and overBudget are subsets
    // that name the reason, so one file can appear in two lists.
    for (file in files) {
        // Throws if the coroutine was cancelled, so a long batch stops between files.
        coroutineContext.ensureActive()
        if (file.failure != null) {
            skipped += file.name
            if (file.failure == PickFailure.PACKAGE) packageMisuse += file.name
            if (file.failure == PickFailure.TOO_LARGE) tooLarge += file.name
            if (file.failure == PickFailure.OVER_BUDGET) overBudget += file.name
            continue
        }
        val target = normalizeSourcePath(file.name)
        if (target == null) {
            skipped += file.name
            continue
        }
        if (file.bytes.isEmpty()) {
            skipped += file.name
            continue
        }
        if (!FileTypes.isSupported(target)) {
            skipped += file.name
            continue
        }
        // The check is strictly greater, so a file of exactly perFileBytes is accepted.
        if (file.bytes.size > band.perFileBytes) {
            importLogger.w {
                "import: '${file.name}' is ${file.bytes.size} bytes, over the ${band.name} per-file limit"
            }
            skipped += file.name
            tooLarge += file.name
            continue
        }
        try {
            val name = reserveFreeName(client, dir, target)
            client.writeBytes(client.joinPaths(dir, name), file.bytes)
            imported += name
            writtenAs += file to name
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (t: Throwable) {
            importLogger.e(t) { "import: '${file.name}' -> '$target' failed" }
            skipped += file.name
        }
    }
    return ImportResult(
        imported,
        skipped,
        tooLarge,
        band.perFileLabel,
        packageMisuse,
        overBudget,
        band.sessionLabel,
        writtenAs,
    )
}

// Rejects absolute paths and paths with empty or ".." segments.
private fun normalizeSourcePath(path: String): String? {
    // Backslashes become slashes after NFC normalization, so "a\b/" yields "a/b", while "/x" and
    // "a//b" (blank middle segment) yield null.
    val clean = normalizeNfc(path).replace('\\', '/')
    if (clean.startsWith("/")) return null
    val trimmed = clean.trim('/')
    if (trimmed.isBlank()) return null
    return if (trimmed.split('/').none { it == ".." || it.isBlank() }) trimmed else null
}

// Inserts " (n)" before the extension until the name is not yet taken in dir.
private suspend fun reserveFreeName(client: MirrorClient2, dir: String, name: String): String {
    if (!client.exists(client.joinPaths(dir, name))) return name
    // A dot counts as an extension only if it comes after the last slash: "notes.txt" becomes
    // "notes (2).txt", but "v1.0/readme" becomes "v1.0/readme (2)".
    val dot = name.lastIndexOf('.').takeIf { it > name.lastIndexOf('/') }
    val stem = if (dot != null) name.substring(0, dot) else name
    val ext = if (dot != null) name.substring(dot) else ""
    // Tries n from 2 through 99 with one exists call each and returns the first candidate that is
    // free.
    for (n in 2..99) {
        val candidate = "$stem ($n)$ext"
        if (!client.exists(client.joinPaths(dir, candidate))) return candidate
    }
    error("cannot find a free name for $name — 98 variants already exist")
}

/**
 * Uses the same numbering as reserveFreeName, but isTaken does the lookup, so this needs no client
 * and does not suspend.
 */
fun availableName(name: String, isTaken: (String) -> Boolean): String {
    if (!isTaken(name)) return name
    val dot = name.lastIndexOf('.').takeIf { it > name.lastIndexOf('/') }
    val stem = if (dot != null) name.substring(0, dot) else name
    val ext = if (dot != null) name.substring(dot) else ""
    for (n in 2..99) {
        val candidate = "$stem ($n)$ext"
        if (!isTaken(candidate)) return candidate
    }
    error("cannot find a free name for $name — 98 variants already exist")
}
