package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.client.mirror.sha256Hex
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.mirror.ProjectFileStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.platform.defaultDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Guards [mutexesByKey] against concurrent access. */
private val gate = Mutex()
/**
 * Entries are added on first use and never removed, so every caller naming the same path shares
 * one Mutex for the life of the process.
 */
private val mutexesByKey = HashMap<String, Mutex>()

/**
 * True when [error] is an [ApiException] reporting that the mirror object is gone:
 * a typed [ErrorCode.MirrorNotFound], HTTP 404 or HTTP 410.
 */
fun isMirrorMissing(error: Throwable): Boolean =
    error is ApiException &&
        (error.errorCode == ErrorCode.MirrorNotFound ||
            error.httpStatus == 404 ||
            error.httpStatus == 410)

/**
 * Reads the first of [audioPaths] from the folder given by [preferredFolder],
 * or else from the one given by [fallbackFolder].
 *
 * The MIME type is detected from the bytes, else taken from an `mp3` or `wav`
 * extension. Returns null when no folder yields a readable file of a known type.
 */
suspend fun fetchFirstAudio(
    audioPaths: List<String>,
    preferredFolder: suspend () -> String?,
    fallbackFolder: suspend () -> String?,
): MediaFile? {
    // Only the first path is ever read. An empty list returns null without resolving any folder.
    val audioPath = audioPaths.firstOrNull() ?: return null
    for (resolve in listOf(preferredFolder, fallbackFolder)) {
        // Treat file-store failures like a cache miss so the next folder is
        // still tried.
        val folderName = resolveNameSafely(resolve) ?: continue
        val bytes = try {
            withContext(defaultDispatcher) {
                ProjectFileStore(folderName).readBytes(audioPath)
            }
        } catch (e: Exception) {
            // Catching Exception would also catch coroutine cancellation, so it is rethrown rather
            // than mistaken for a missing file.
            if (e is CancellationException) throw e
            null
        } ?: continue
        // The continue inside when skips to the next folder. For example, "clip.ogg" with
        // unrecognised bytes tries the fallback folder, then returns null.
        val mime = ImageSizing.detectMimeType(bytes) ?: when (audioPath.substringAfterLast('.').lowercase()) {
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            else -> continue
        }
        return MediaFile(bytes = bytes, path = audioPath, mimeType = mime)
    }
    return null
}

/**
 * Returns the bytes of every artifact in [artifacts] read from one mirror folder.
 *
 * With [allowSync] set, a hot or fallback folder whose files are already present
 * and match their hashes is used as is. Otherwise the hot folder is synced; when
 * that fails for any reason but a missing mirror object, [onFolderFallback] is
 * called and the fallback folder is synced instead. Calls with overlapping
 * artifact paths run one at a time.
 */
suspend fun syncArtifacts(
    artifacts: List<MediaArtifact>,
    hotFolder: suspend () -> String,
    fallbackFolder: suspend () -> String,
    requestSync: suspend (String, List<String>) -> Unit,
    missingMessage: String,
    onFolderFallback: () -> Unit = { Unit },
    allowSync: Boolean = true,
): FolderSnapshot? =
    runWithKeyLocks(artifacts.map { it.path }) {
        val mirror = MirrorClient2()
        if (allowSync) {
            resolveNameSafely(hotFolder)?.let { preferred ->
                snapshotFor(artifacts, mirror, preferred)?.let { return@runWithKeyLocks it }
            }
            resolveNameSafely(fallbackFolder)?.let { fallback ->
                snapshotFor(artifacts, mirror, fallback)?.let { return@runWithKeyLocks it }
            }
        }
        // Sync every requested path into one resolved folder so the files and
        // their paths all come from the same folder.
        val paths = artifacts.map { it.path }
        val folder = try {
            // hotFolder is called directly here rather than through resolveNameSafely, so its
            // failure reaches the catch below.
            hotFolder().also { requestSync(it, paths) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A missing mirror object propagates; any other failure of the hot
            // folder falls back to the fallback folder.
            if (isMirrorMissing(e)) {
                throw e
            } else {
                onFolderFallback()
                // A failure of the fallback resolver or its sync propagates to the caller, because
                // there is no further folder to try.
                fallbackFolder().also { requestSync(it, paths) }
            }
        }
        // Files are read and hash-checked again after syncing. Any path still absent or mismatched
        // throws with missingMessage.
        val bytes = readArtifactBytes(artifacts, mirror, folder)
            ?: throw IllegalStateException(missingMessage)
        FolderSnapshot(
            folder = folder,
            paths = artifacts.associate { it.path to mirror.joinPaths(folder, it.path) },
            bytes = bytes,
            pulled = true,
        )
    }

/**
 * Resolves a folder through [resolve], treating a failed resolver like an
 * unavailable (null) result. Cancellation still propagates.
 */
internal suspend fun resolveNameSafely(resolve: suspend () -> String?): String? =
    try {
        resolve()
    } catch (e: Exception) {
        // The same cancellation rule applies: only ordinary failures become null.
        if (e is CancellationException) throw e
        null
    }

/**
 * Acquires the key mutexes for [keys] in a single global order, runs [block]
 * while holding them, then releases them in reverse order.
 *
 * Overlapping key sets from different calls always lock in the same sorted
 * order, so two concurrent callers can never hold one shared lock while
 * waiting on the other, which rules out the opposite-order deadlock.
 */
private suspend fun <T> runWithKeyLocks(keys: List<String>, block: suspend () -> T): T {
    // The gate is held only while the mutexes are looked up, not while block runs, so unrelated
    // key sets proceed in parallel.
    val mutexes = gate.withLock {
        // distinct() is required because a Mutex is not reentrant: locking the same key twice
        // would suspend forever. For example, keys ["b", "a", "b"] lock "a" then "b".
        keys.distinct().sorted().map { key -> mutexesByKey.getOrPut(key) { Mutex() } }
    }
    return lockFromIndex(mutexes, block, 0)
}

/**
 * Each withLock nests the next, so locks are released in reverse order even when block throws.
 */
private suspend fun <T> lockFromIndex(
    mutexes: List<Mutex>,
    block: suspend () -> T,
    index: Int,
): T =
    if (index == mutexes.size) block() else mutexes[index].withLock {
        lockFromIndex(mutexes, block, index + 1)
    }

private suspend fun snapshotFor(
    artifacts: List<MediaArtifact>,
    mirror: MirrorClient2,
    folderName: String?,
): FolderSnapshot? {
    val folder = folderName ?: return null
    val bytes = readArtifactBytes(artifacts, mirror, folder) ?: return null
    return FolderSnapshot(
        folder = folder,
        paths = artifacts.associate { it.path to mirror.joinPaths(folder, it.path) },
        bytes = bytes,
        pulled = false,
    )
}

private suspend fun readArtifactBytes(
    artifacts: List<MediaArtifact>,
    mirror: MirrorClient2,
    folder: String,
): List<ByteArray>? =
    withContext(defaultDispatcher) {
        val files = mutableListOf<ByteArray>()
        for (artifact in artifacts) {
            val path = mirror.joinPaths(folder, artifact.path)
            // Stops at the first missing file. An empty artifacts list yields an empty list, not
            // null, so a snapshot of zero files still succeeds.
            if (!mirror.exists(path)) return@withContext null
            val bytes = mirror.readBytes(path)
            // A hash mismatch is treated exactly like a missing file.
            if (sha256Hex(bytes) != artifact.sha256) return@withContext null
            files += bytes
        }
        files
    }
