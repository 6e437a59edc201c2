package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.git.GitIndexReader2
import com.bravitro.engine.api.workspace.FilesNeeded
import com.bravitro.engine.api.workspace.FilesNeededAck
import com.bravitro.engine.api.workspace.IgnoreRules
import com.bravitro.engine.api.workspace.MirrorCommitRequest
import com.bravitro.engine.api.workspace.MirrorDiffRequest
import com.bravitro.engine.api.workspace.MirrorDiffResponse
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.api.workspace.MirrorStatusResponse
import com.bravitro.engine.api.workspace.PathFilter
import com.bravitro.engine.api.workspace.WorkspaceFileTypes
import com.bravitro.engine.api.workspace.WorkspaceMode
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.utils.io.readAvailable
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Client for the project mirror endpoints of a session: builds the manifest of a local project
 * folder, seeds and syncs the server mirror from it, pulls mirror changes into the folder and
 * reports conflicts.
 *
 * Each instance is tied to one workspaceId, which every seed checks against the storage binding
 * before doing any work. Stateless apart from its collaborators and the sync lock; the outcome
 * types and exceptions below are private, so pull and push results never leave this class.
 *
 * Mirror calls name the session first and the local project folder second.
 */
class MirrorClient(
    private val netClient: AccountStateStore,
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger = Logger.withTag("MirrorClient"),
    private val baselineStore: MirrorBaselineStore = MirrorBaselineStore(),
    /** Walker over the live project folder: file list and relative paths. */
    private val fileWalker: MirrorClient2 = MirrorClient2(),
    private val workspaceMode: WorkspaceMode = WorkspaceMode.DEFAULT,
) {
    /**
     * The workspace has a run in progress, so the mirror was neither sent nor
     * read during the attempt.
     */
    private class MirrorStateException(
        message: String,
    ) : IllegalStateException(message)

    /**
     * The server refused a file; [offsetMismatch] / [hashMismatch] tell which
     * check it failed.
     */
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    companion object {
        private const val BATCH_SIZE = 16
        /**
         * 33554432 bytes is 32 MiB (32 × 1024 × 1024).
         */
        private const val MAX_BYTES = 33554432L
        private const val TIMEOUT_MS = 15000L
        private const val DELAY_MS = 1000L

        private const val MIRROR_STATE_READY = "READY"

        // Largest upload that is still sent file by file instead of purging and seeding whole.
        private const val MAX_INCREMENTAL_FILES = 16
        private const val MAX_INCREMENTAL_BYTES = 33554432L

        // The delays are in milliseconds and bound only the time spent waiting between purge attempts.
        private const val INITIAL_BACKOFF_MS = 1_000L
        private const val MAX_WAIT_MS = 15_000L

        // Files up to this size are sent in a single request; larger ones go through the chunked upload.
        private const val SINGLE_UPLOAD_MAX_BYTES = 8_388_608L

        // Size of one uploaded chunk.
        const val CHUNK_BYTES: Long = 8L * 1024 * 1024
    }

    /**
     * Serialises mirror syncs against each other: every mirror write goes through this lock, so
     * transfers and deletes for one client never overlap.
     */
    private val syncMutex = Mutex()

    /** Result of a mirror pull. */
    private sealed interface PullOutcome {
        /** Nothing was pulled. */
        data object None : PullOutcome

        /** The pull wrote [written] entries. */
        data class Pulled(val written: Int) : PullOutcome

        /** The pull failed with [failure]. */
        data class Failed(val failure: Exception) : PullOutcome
    }

    /** Result of a mirror push. */
    private sealed interface PushOutcome {
        /**
         * Unlike Sent, this outcome carries no payload hash, and unlike OffsetLost it holds no
         * refusal, so callers cannot tell which checkpoint part was involved.
         */
        data object Changed : PushOutcome

        /** The push was sent; [sha256] is the payload hash. */
        data class Sent(val sha256: String) : PushOutcome

        /** The push was refused; [refusal] tells which checkpoint part mismatched. */
        data class OffsetLost(
            val refusal: MirrorMismatchException,
        ) : PushOutcome
    }

    private fun httpClient() = netClient.httpClient

    /**
     * Hashing runs on Dispatchers.Default so large payloads do not block the calling dispatcher.
     */
    private suspend fun hashBytes(bytes: ByteArray): String = withContext(Dispatchers.Default) {
        sha256Hex(bytes)
    }

    /**
     * Fetches the mirror status of the given session.
     */
    suspend fun getMirrorStatus(sessionId: String): MirrorStatusResponse {
        // The session id is placed in the path as given, with no encoding, so it must not contain
        // path separators or query characters.
        val response = httpClient().get("/v1/sessions/$sessionId/mirror/status")
        // checkResponse runs before body(), so a failed status is handled there, and the body is
        // decoded only for a response that passed.
        return checkResponse(response, netClient, "mirror status").body()
    }

    /**
     * Returns only the manifest of whatever buildManifest produces for the session; the rest of
     * that result is dropped here.
     */
    suspend fun getManifest(sessionId: String): List<MirrorManifestEntry> =
        buildManifest(sessionId).manifest

    /**
     * Builds the manifest for [path]: lists the files, drops excluded, unsupported and unreadable
     * ones, and hashes the rest, reusing the [FolderHashCache] hash of any file whose size and
     * mtime are unchanged. With [enforceBudget], a folder whose total size is over the snapshot
     * budget is not hashed: the result has an empty manifest and is marked declined. Saves the
     * updated hash cache when it changed; a failed save is only logged.
     */
    public suspend fun buildManifest(path: String, enforceBudget: Boolean = false): ManifestBuild {
        // All project-folder I/O is checked against the workspace the folder is bound to.
        storage.verifyBinding(workspaceId, path)
        // List through git first; the filtered walk is the fallback for a folder git cannot list.
        val listing = GitIndexReader2.listRepository(path, GitRepoAdapter(fileWalker))
        val base: List<String> = if (listing.available) {
            listing.entryPaths
        } else {
            logger.w {
                "git could not list $path (${listing.unavailableReason}) \u2014 falling back to a filtered walk, " +
                    "which honours fewer of the user's ignore rules"
            }
            fileWalker.listFiles(path)
                .map { fileWalker.relativePath(it, path) }
                .filterNot { NameFilter.isExcluded(it) }
        }
        /**
         * Applied to both branches; the walk branch is thus filtered twice, the second time with
         * whatever tracked paths the failed listing still carries.
         */
        val candidates = base.filterNot { NameFilter.isExcluded(it, listing.tracked) }
        // Paths left out of the manifest: types the workspace cannot import, and unreadable files.
        val withheld = mutableListOf<String>()
        /**
         * Paths dropped here are reported back in withheld, unlike excluded names, which vanish
         * without a trace.
         */
        val supported = candidates.filterNot {
            val drop = PathFilter.isUnsupported(it, workspaceMode)
            if (drop) withheld += it
            drop
        }
        var nameFiltered = 0
        /**
         * Counted separately from withheld, so the caller can tell compatibility drops from
         * unsupported types.
         */
        val allowed = supported.filterNot {
            // Freeplay only: files that fail the compatibility check are dropped and counted.
            val drop = workspaceMode == WorkspaceMode.Freeplay &&
                !WorkspaceFileTypes.isSupported(it)
            if (drop) nameFiltered++
            drop
        }

        // Read every file's metadata first, without reading content. A file whose metadata
        // cannot be read is withheld; cancellation still propagates.
        val store = ProjectFileStore(path)
        val sized = allowed.mapNotNull { f ->
            storage.verifyBinding(workspaceId, path)
            val stat = runCatching { store.readMetadata(f) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            if (stat == null) {
                withheld += f
                null
            } else {
                f to stat
            }
        }
        val totalBytes = sized.sumOf { (_, stat) -> stat.sizeBytes }
        /**
         * 268_435_456 bytes is 256 MiB; the check runs on metadata sizes alone, so an oversized
         * folder is declined before any content is read.
         */
        if (enforceBudget && totalBytes > 268_435_456L) {
            logger.w {
                "manifest: ${sized.size} files hold $totalBytes bytes, over the " +
                    "268435456-byte snapshot budget \u2014 not hashed"
            }
            // Declined result: the manifest is empty, withheld still lists the unreadable files,
            // and the byte count is the folder total rather than bytes hashed.
            return ManifestBuild(emptyList(), withheld, candidates.size, nameFiltered, totalBytes, true)
        }

        val cache = baselineStore.loadHashCache(path)
        /**
         * Sampled once so every file in the pass is judged against the same time.
         */
        val now = Clock.System.now().epochSeconds
        val newEntries = LinkedHashMap<String, CachedHash>()
        val sizeByPath = LinkedHashMap<String, Long>()
        // Input order; unreadable paths never become entries.
        val manifest = mutableListOf<MirrorManifestEntry>()
        var cached = 0
        var bytesHashed = 0L
        for ((f, stat) in sized) {
            // The binding is checked again before each file, so a folder rebound mid-build stops
            // the build instead of hashing files for the wrong workspace.
            storage.verifyBinding(workspaceId, path)
            // Size and mtime unchanged: reuse the cached hash without reading the file.
            val reusedHash = cache.hashFor(f, stat)
            if (reusedHash != null) {
                cached++
                bytesHashed += stat.sizeBytes
                sizeByPath[f] = stat.sizeBytes
                newEntries[f] = CachedHash(stat.sizeBytes, stat.mtimeSeconds, reusedHash)
                manifest += MirrorManifestEntry(f, reusedHash)
                continue
            }
            // Reads the content and hashes it; the returned size, not the earlier metadata size,
            // is what goes into the manifest totals.
            val hashed = runCatching { store.readSummary(f) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            if (hashed == null) {
                withheld += f // unreadable now; offered again on the next pass
                continue
            }
            bytesHashed += hashed.sizeBytes
            sizeByPath[f] = hashed.sizeBytes
            // Cached only when the hashed size matches the sampled size, so a file that grew
            // while it was read does not keep a hash of a truncated prefix.
            if (hashed.sizeBytes == stat.sizeBytes && FolderHashCache.isSettled(stat, now)) {
                newEntries[f] = CachedHash(stat.sizeBytes, stat.mtimeSeconds, hashed.sha256)
            }
            manifest += MirrorManifestEntry(f, hashed.sha256)
        }

        logger.i {
            "manifest: ${manifest.size} files, ${manifest.size - cached} hashed, " +
                "$cached unchanged since their last hash"
        }
        /**
         * Entries not visited this pass are absent from newEntries, so deleted or withheld files
         * drop out of the cache and trigger a save.
         */
        if (newEntries != cache.entries) {
            try {
                baselineStore.saveHashCache(path, FolderHashCache(newEntries))
            } catch (e: CancellationException) {
                throw e // structured concurrency — must propagate
            } catch (e: Exception) {
                // The hash cache only saves re-hashing; a failed save costs a full re-hash on the
                // next pass and must not fail this manifest build.
                logger.w {
                    "hash cache not saved (${e::class.simpleName}); " +
                        "the next manifest hashes ${newEntries.size} files again"
                }
            }
        }
        /**
         * candidates.size counts paths after name filtering but before the support, compatibility
         * and readability drops.
         */
        return ManifestBuild(manifest, withheld, candidates.size, nameFiltered, bytesHashed, entryBytes = sizeByPath)
    }

    /**
     * Downloads [relativePaths] from the mirror without deleting anything locally.
     * Serialized via [syncMutex].
     */
    suspend fun fetchFiles(workspaceId: String, projectPath: String, relativePaths: List<String>): Int =
        fetchFilesSerialized(workspaceId, projectPath, relativePaths, emptyList())

    /**
     * Every mirror write goes through this lock, so transfers and deletes for one client never
     * overlap.
     */
    private suspend fun fetchFilesSerialized(
        workspaceId: String,
        projectPath: String,
        toDownload: List<String>,
        toDelete: List<String>,
    ): Int = syncMutex.withLock {
        syncMirrorFiles(workspaceId, projectPath, toDownload, toDelete)
    }

    /**
     * Reconciles the local project with the mirror. Returns either:
     *
     *  - [SyncResult.Pulled] with counts of downloaded / deleted files, OR
     *  - [SyncResult.MirrorNotReady] when the mirror state is not `READY`, OR
     *  - [SyncResult.DeleteCapExceeded] when the proposed local-delete count exceeds the
     *    safety cap.
     */
    suspend fun pullForVerify(workspaceId: String, projectPath: String): SyncResult {
        val clientManifest = getManifest(projectPath)
        val diff = requestMirrorDiff(workspaceId, clientManifest)
        // Any state other than exactly "READY" returns before the baseline is read, so a missing
        // baseline never raises an error while the mirror is not ready.
        if (diff.mirrorState != "READY") {
            logger.i { "pullForVerify($workspaceId): mirror state ${diff.mirrorState} — skipping reconciliation" }
            return SyncResult.MirrorNotReady(diff.mirrorState)
        }

        val baseline = baselineStore.loadBaseline(workspaceId, projectPath)
        // With no baseline but no local-only paths, execution continues; the baseline filter below
        // then keeps nothing, so no file is deleted.
        if (baseline == null && diff.onlyOnClient.isNotEmpty()) {
            // No deletion history for this workspace yet while local-only paths exist — refuse
            // rather than delete files we have no corroborating deletion-history for.
            error(messages.format(UiText.MIRROR_NO_DELETION_HISTORY))
        }
        // Only paths recorded in the baseline may be deleted, and gitignored paths never are.
        val trustedTrackedDeletions = diff.removedFromMirror()
            .filter { p -> baseline?.hashes?.containsKey(p) == true }
        val perFileDeletable = trustedTrackedDeletions.filter { p ->
            !IgnoreRules.isIgnored(p)
        }
        // Backstop: refuse when the deletions exceed max(count/5, 50) of the local manifest.
        val cap = maxOf(clientManifest.size / 5, 50)
        // Worked numbers: 1000 local files gives a cap of 200, while 100 files gives 50, because
        // the floor of 50 wins below 250 files. Exceeding the cap returns before any download or
        // delete.
        if (perFileDeletable.size > cap) {
            logger.e {
                "pullForVerify($workspaceId): REFUSING — diff wants ${perFileDeletable.size} deletions " +
                    "(cap $cap of ${clientManifest.size} files). Mirror state suspect; nothing touched."
            }
            return SyncResult.DeleteCapExceeded(
                wouldDelete = perFileDeletable.size,
                manifestSize = clientManifest.size,
            )
        }

        val syncTargets = diff.changed + diff.onlyOnMirror

        // Downloads and deletions run in one locked call, so a concurrent fetchFiles cannot
        // interleave with this reconciliation.
        val downloaded = fetchFilesSerialized(workspaceId, projectPath, syncTargets, perFileDeletable)
        // This reports the planned deletion count, not a count returned by the sync itself.
        val deleted = perFileDeletable.size
        logger.i { "pullForVerify($workspaceId): downloaded=$downloaded deleted=$deleted (mirror=${diff.mirrorState})" }
        return SyncResult.Pulled(downloaded = downloaded, deleted = deleted)
    }

    private suspend fun syncMirrorFiles(
        workspaceId: String,
        sessionId: String,
        wantedFiles: List<String>,
        deletedFiles: List<String>
    ): Int {
        /**
         * The scope is checked again after the download, since the session may have changed while
         * the pull was suspended.
         */
        storage.verifyBinding(this.workspaceId, sessionId)
        /**
         * With nothing requested or deleted, no baseline is read and no file is touched.
         */
        if (wantedFiles.isEmpty() && deletedFiles.isEmpty()) return 0
        val baseline = baselineStore.loadBaseline(workspaceId, sessionId)
            ?: MirrorBaseline(emptyMap())
        val wanted = wantedFiles.map { normalizePath(it) }.toSet()
        val files = pullFiles(workspaceId, wanted.toList())
        storage.verifyBinding(this.workspaceId, sessionId)
        /**
         * Every requested path must come back; a path missing from the download would otherwise be
         * treated as deleted.
         */
        check(files.keys == wanted) {
            "Mirror download did not contain exactly the requested files"
        }
        val localCopies = LinkedHashMap<String, ByteArray?>()
        val conflicts = ArrayList<String>()

        // A local file conflicts when it matches neither the download nor the last synced baseline.
        for (path in wanted + deletedFiles) {
            normalizePath(path)
            val localBytes = ProjectFileStore(sessionId).readBytes(path)
            localCopies[path] = localBytes
            val localHash = localBytes?.let { hashBytes(it) }
            val downloadedHash = files[path]?.let { hashBytes(it) }
            // A file that is absent locally and absent from the download has equal null hashes, so
            // it never conflicts.
            if (localHash != downloadedHash && localHash != baseline.hashes[path]) {
                conflicts.add(path)
            }
        }

        if (conflicts.isNotEmpty()) {
            throw IllegalStateException(
                messages.format(
                    UiText.MIRROR_LOCAL_CONFLICT,
                    conflicts.joinToString(", ")
                )
            )
        }

        val localHashes = baseline.hashes.toMutableMap()
        var changedCount = 0
        for ((path, preflightBytes) in localCopies) {
            coroutineContext.ensureActive()
            val downloadedBytes = files[path]
            val currentBytes = ProjectFileStore(sessionId).readBytes(path)
            // Each file is re-read right before it is changed, so an edit made after the conflict
            // scan aborts the sync instead of being overwritten.
            if (currentBytes?.let { hashBytes(it) } != preflightBytes?.let { hashBytes(it) }) {
                throw IllegalStateException(
                    messages.format(
                        UiText.MIRROR_FILE_CHANGED_DURING_SYNC,
                        path
                    )
                )
            }
            // Only files whose content differs from the download are touched; a file already
            // matching the download is left as is, but its baseline hash is still refreshed below.
            if (currentBytes?.let { hashBytes(it) } != downloadedBytes?.let { hashBytes(it) }) {
                // Keep a copy of the local content before it is replaced or removed.
                if (currentBytes != null) {
                    baselineStore.storeRecoveryCopy(workspaceId, sessionId, path, currentBytes)
                }
                // The backup step may take time, so the file is read again to make sure the
                // backed-up bytes are exactly what is about to be replaced.
                val bytesAfterBackup = ProjectFileStore(sessionId).readBytes(path)
                if (bytesAfterBackup?.let { hashBytes(it) } != currentBytes?.let { hashBytes(it) }) {
                    throw IllegalStateException(
                        messages.format(
                            UiText.MIRROR_FILE_CHANGED_DURING_BACKUP,
                            path
                        )
                    )
                }
                if (downloadedBytes == null) {
                    ProjectFileStore(sessionId).delete(path)
                } else {
                    val fileName = path.substringAfterLast('/')
                    // Only files named "gradlew" or ending in ".sh" are written as executable.
                    val executable = fileName == "gradlew" || fileName.endsWith(".sh")
                    ProjectFileStore(sessionId).write(path, downloadedBytes, executable)
                    // Only writes are counted, so deletions are not included in the returned
                    // number.
                    changedCount += 1
                }
            }
            if (downloadedBytes != null) {
                localHashes[path] = hashBytes(downloadedBytes)
            } else {
                localHashes.remove(path)
            }
            // The baseline is stored after every processed file.
            baselineStore.saveBaseline(
                workspaceId,
                sessionId,
                MirrorBaseline(localHashes.toMap())
            )
        }

        return changedCount
    }

  private suspend fun pullFiles(sessionId: String, paths: List<String>): Map<String, ByteArray> {
    /**
     * An empty request returns at once, with no network call.
     */
    if (paths.isEmpty()) return emptyMap()
    // Without archive support, files are fetched one by one.
    if (!isEnabled) {
      return downloadFiles(sessionId, paths)
    }
    val response = httpClient().preparePost("/v1/sessions/$sessionId/mirror/pull") {
      contentType(ContentType.Application.Json)
      setBody(MirrorPullRequestBody(paths))
    }.execute()
    checkResponse(response, netClient, "mirror pull")
    val zipBytes = response.body<ByteArray>()
    val extracted = mutableMapOf<String, ByteArray>()
    unzip(zipBytes).forEach { (relPath, bytes) ->
      currentCoroutineContext().ensureActive()
      val normalizedPath = normalizePath(relPath)
      // Two archive entries that normalize to the same path would silently overwrite each other,
      // so a repeat is rejected instead.
      if (extracted.put(normalizedPath, bytes) != null) {
        throw IllegalStateException("Duplicate mirror download path: $normalizedPath")
      }
    }
    return extracted
  }

  private suspend fun downloadFiles(sessionId: String, paths: List<String>): Map<String, ByteArray> {
    // Caps the per-file request count to bound how many sequential downloads one call can issue.
    if (paths.size > 50_000) {
      throw IllegalArgumentException("Mirror download file limit exceeded")
    }
    val downloaded = mutableMapOf<String, ByteArray>()
    var downloadedTotal = 0L
    paths.forEach { path ->
      currentCoroutineContext().ensureActive()
      val normalizedPath = normalizePath(path)
      // Checked before the request so a repeated path fails without spending a download.
      if (downloaded.containsKey(normalizedPath)) {
        throw IllegalStateException("Duplicate mirror download path: $normalizedPath")
      }
      val bytes = httpClient().prepareGet("/v1/sessions/$sessionId/mirror/download") {
        parameter("relPath", normalizedPath)
      }.execute { response ->
        checkResponse(response, netClient, "mirror download")
        // The 256 MiB cap applies to the sum of all files in this call, not to each file; e.g.
        // after 200 MiB, the next file may take at most 56 MiB.
        val remaining = 268_435_456L - downloadedTotal
        val channel = response.bodyAsChannel()
        val chunks = ArrayList<ByteArray>()
        var received = 0L
        val buffer = ByteArray(65_536)
        // Reads the body in chunks until end of stream, keeping within the remaining total byte budget.
        while (true) {
          currentCoroutineContext().ensureActive()
          val read = channel.readAvailable(buffer, 0, buffer.size)
          if (read < 0) break
          // A zero read just means no data is available yet; only a negative count marks end of
          // stream.
          if (read == 0) continue
          received += read
          check(received <= remaining) { "Mirror download byte limit exceeded" }
          // The buffer is reused on every read, so each chunk must be copied to the exact length
          // read.
          chunks.add(buffer.copyOf(read))
        }
        // Safe to narrow to Int: received never exceeds the 256 MiB budget (268,435,456 bytes),
        // which fits in an Int.
        val result = ByteArray(received.toInt())
        var offset = 0
        for (chunk in chunks) {
          chunk.copyInto(result, offset)
          offset += chunk.size
        }
        result
      }
      downloadedTotal += bytes.size
      downloaded[normalizedPath] = bytes
    }
    return downloaded
  }

    // ── diff with the mirror ────────────────────────────────────────────────────────────

    // Diffs the local manifest against the mirror and pulls the changed files. Returns null
    // (after logging a skip) when the mirror is not READY and not required.
    suspend fun reflowArtifacts(
        sessionId: String, projectRoot: String,
    ): Int? {
        val manifest = getManifest(projectRoot)
        val diff = requestMirrorDiff(sessionId, manifest)
        /**
         * Any state other than exactly "READY" counts as not ready, including an unknown or empty
         * state.
         */
        if (diff.mirrorState != MIRROR_STATE_READY) {
            // Only throw when the mirror is required; otherwise log a skip.
            val status = getMirrorStatus(sessionId)
            if (status.mirrorRequired) {
                throw IllegalStateException(messages.format(UiText.MIRROR_REMOTE_UNAVAILABLE, diff.mirrorState))
            }
            logger.i { "reflowArtifacts($sessionId): mirror ${diff.mirrorState} — skipped" }
            return null
        }
        /**
         * Files that differ and files present only on the mirror are both pulled; files present
         * only locally are not part of the fetch list.
         */
        val changed = diff.changed + diff.onlyOnMirror
        return fetchFiles(sessionId, projectRoot, changed)
    }

    // POST /v1/sessions/{id}/mirror/diff
    suspend fun requestMirrorDiff(
        sessionId: String,
        manifest: List<MirrorManifestEntry>,
    ): MirrorDiffResponse {
        // Owner credentials are read again inside the block as well, so a retried request can
        // carry the current bearer token.
        val resp = netClient.sendWithAuthRetry(storage.requireOwner()) {
            httpClient().post("/v1/sessions/$sessionId/mirror/diff") {
                netClient.applyBearerAuth(this, storage.requireOwner())
                contentType(ContentType.Application.Json)
                setBody(MirrorDiffRequest(manifest))
            }
        }
        // The status is checked before the body is decoded, so an error response is not parsed as
        // a diff.
        checkResponse(resp, netClient, "mirror diff")
        return resp.body<MirrorDiffResponse>()
    }

    /**
     * Seeds the mirror [mirrorKey] from a local session: uploads the session's files,
     * commits the manifest and saves it as the baseline.
     *
     * @param accountId    the account to authorise; defaults to [AccountStateStore.currentAccountId].
     * @param prebuilt     a manifest built earlier; built here when null.
     * @param extraEntries entries saved with the baseline next to the committed ones.
     */
    suspend fun seedMirror(
        mirrorKey: String,
        sessionId: String,
        onFile: suspend (path: String) -> Unit = {},
        accountId: String? = netClient.currentAccountId(),
        prebuilt: ManifestBuild? = null,
        extraEntries: List<MirrorManifestEntry> = emptyList(),
    ): SeedReport {
        // --- Verify the bound session matches the supplied id ----------------
        storage.verifyBinding(
            workspaceId,
            sessionId,
        )

        // --- Get the auth token -------------------------------------------------
        netClient.authManager.requestPermission(
            accountId,
        )

        // --- Build the manifest unless a pre-built one was given, then check its limits -
        val manifest = prebuilt ?: buildManifest(sessionId, true)
        // Runs on a prebuilt manifest too, so a caller-supplied manifest cannot bypass the limits.
        checkLimits(manifest)

        // --- Phase 1: upload the files ------------------------------------------
        val byteSink = mutableListOf<String>()
        // Collects files that could not be uploaded; its size is reported as rejectedCount,
        // separate from the manifest's own withheld list, which is reported as
        // withheldCount.
        val withheld = mutableListOf<String>()
        val reconciledManifest = uploadFiles(
            mirrorKey,
            sessionId,
            manifest.manifest,
            false,
            accountId,
            onFile,
            withheld,
            byteSink,
        )

        // --- Phase 2: commit the manifest ---------------------------------------
        // Digest over one line per uploaded entry, in sorted order.
        val manifestText = reconciledManifest
            .sortedBy { it.path }
            .joinToString(separator = "") { manifestLine(it) }
        // The commit request carries this digest as expectedSha256, so the line format and the
        // path sort must match whatever the digest is checked against; reordering or changing
        // manifestLine would make every commit disagree.
        val finalDigest = sha256Hex(manifestText.encodeToByteArray())

        // Request auth again before the commit.
        netClient.authManager.requestPermission(
            accountId,
        )

        // Local counts sent with the commit so both sides can compare how many candidates were
        // matched, skipped as unsupported, withheld by the manifest build and skipped on upload
        // failure.
        val request = MirrorCommitRequest(
            expectedSha256 = finalDigest,
            candidateCount = manifest.candidateCount,
            filteredUnsupportedCount = manifest.filteredUnsupportedCount,
            withheldCount = manifest.withheld.size,
            rejectedCount = withheld.size,
        )
        commitMirror(
            mirrorKey,
            reconciledManifest, request,
        )

        // The baseline is saved only after commitMirror returns, so a failed commit leaves the
        // previous baseline in place. extraEntries go into the baseline only, not into the
        // committed digest or file count.
        baselineStore.saveManifest(mirrorKey, sessionId, reconciledManifest + extraEntries)
        logger.i { "seedMirror($mirrorKey): ${reconciledManifest.size} files committed" }
        // Reports the committed count next to the pre-upload manifest size; the gap between them
        // comes from files skipped during upload.
        return SeedReport(
            reconciledManifest.size,
            manifest.withheld,
            withheld,
            manifest.manifest.size,
            candidateCount = manifest.candidateCount,
            filteredUnsupportedCount = manifest.filteredUnsupportedCount,
            heldByRun = byteSink,
        )
    }

  /**
   * Commits the mirror session. On a proxy error the commit is sent again after the
   * delays in [delays]. A 409 after a proxy error may mean that an earlier send was
   * applied but its answer got lost, so the mirror is then checked against [entries];
   * if it matches, this commit is the one that landed.
   */
  private suspend fun commitMirror(
    sessionId: String,
    entries: List<MirrorManifestEntry>,
    request: MirrorCommitRequest,
  ) {
    /**
     * The monotonic mark measures the whole retry loop, delays included, for the log lines;
     * wall-clock changes do not affect it.
     */
    val started = TimeSource.Monotonic.markNow()
    var proxyErrors = 0
    while (true) {
      try {
        // The owner is read again on every attempt, both for the auth-retry wrapper and for the
        // bearer header, so a retry after a delay uses the current owner.
        val response: HttpResponse = netClient.sendWithAuthRetry(storage.requireOwner()) {
          httpClient().post("/v1/sessions/$sessionId/mirror/commit") {
            netClient.applyBearerAuth(this, storage.requireOwner())
            contentType(ContentType.Application.Json)
            setBody(request)
          }
        }
        checkResponse(response, netClient, "mirror commit")
        // The success line is logged only when at least one retry was needed.
        if (proxyErrors > 0) {
          logger.i {
            "mirror commit($sessionId): committed after $proxyErrors proxy error(s), ${started.elapsedNow().inWholeSeconds}s"
          }
        }
        return
      } catch (failure: ApiException) {
        // Only after a proxy error can a conflict mean that an earlier send already landed.
        if (proxyErrors > 0 && failure.httpStatus == 409 && isMirrorInSync(sessionId, entries)) {
          logger.i {
            "mirror commit($sessionId): the commit a lost answer carried was applied; " +
              "the mirror is READY and holds exactly these files after $proxyErrors " +
              "proxy error(s)"
          }
          return
        }

        // Three proxy errors are retried at most, so the commit is sent up to four times; any
        // other ApiException, or a fourth server error, propagates to the caller.
        if (failure.isServerError && proxyErrors < 3) {
          proxyErrors++

          val wait = delays[proxyErrors - 1]
          logger.w {
            "mirror commit($sessionId): proxy ${failure.httpStatus} without the daemon's " +
              "answer, send #$proxyErrors in ${wait}ms (${started.elapsedNow().inWholeSeconds}s so far)"
          }
          delay(wait.milliseconds)
        } else {
          throw failure
        }
      }
    }
  }

  /**
   * True only when the server's mirror is `"READY"` and its diff against
   * [manifest] shows no changed, client-only or mirror-only paths. A diff that
   * cannot be read counts as not in sync.
   */
  private suspend fun isMirrorInSync(
    workspaceId: String,
    manifest: List<MirrorManifestEntry>,
  ): Boolean =
    try {
      val diff: MirrorDiffResponse = requestMirrorDiff(workspaceId, manifest)
      // Any other mirror state, even with an empty diff, yields false.
      diff.mirrorState == "READY" && diff.changed.isEmpty() &&
        diff.onlyOnClient.isEmpty() && diff.onlyOnMirror.isEmpty()
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the catch-all below cannot turn it into a plain "not in sync".
      throw e
    } catch (e: Exception) {
      logger.w(e) { "mirror commit(): status unreadable after a refused retry; the refusal stands" }
      false
    }

  private fun checkLimits(build: ManifestBuild) {
    // 268,435,456 bytes is exactly 256 MiB, the figure passed to the message.
    if (build.totalBytes > 268_435_456L) {
      throw IllegalStateException(
        messages.format(UiText.MIRROR_SIZE_LIMIT, 256L),
      )
    }
    // More than 50,000 entries fails even when the byte total is under the limit.
    if (build.manifest.size > 50_000) {
      throw IllegalStateException(messages.format(UiText.MIRROR_FILE_LIMIT))
    }
  }

  // region Uploading files one by one, reporting progress per file

  /**
   * Uploads every file in [toUpload], reporting progress through
   * [reportProgress]. A file that fails is added to [failed] and the batch
   * goes on; when a run takes the workspace mid-batch, the files not yet sent
   * are added to [skipped] and the batch stops. Returns the uploaded entries
   * with the hashes the server reported.
   */
  private suspend fun uploadFiles(
    workspaceId: String,
    mirrorId: String,
    toUpload: List<MirrorManifestEntry>,
    includeEvidence: Boolean,
    recordSelector: String?,
    reportProgress: suspend (message: String) -> Unit,
    failed: MutableList<String>,
    skipped: MutableList<String>,
  ): List<MirrorManifestEntry> {
    val onMirror: MutableList<MirrorManifestEntry> = mutableListOf()
    toUpload.forEachIndexed { index, f ->
      coroutineContext.ensureActive()
      // Progress counts from one here, so the first file reads "1/N".
      reportProgress("${index + 1}/${toUpload.size} ${f.path}")
      try {
        val hash = uploadFile(
          workspaceId, mirrorId, f.path,
          includeEvidence, recordSelector,
        ) { transferred: Long, total: Long ->
          // Report the in-flight file's share as a fraction of the run; an
          // unknown total counts the file as complete.
          val fileFraction = if (total > 0) transferred.toDouble() / total else 1.0
          val runFraction = (index.toDouble() + fileFraction) / toUpload.size
          // Inside the callback the position is printed as the zero-based index, so file 3 of 10
          // still reads "2/10" until it finishes. The percent is truncated, so a run never reaches
          // 100% here.
          reportProgress("$index/${toUpload.size} ${f.path} (${(runFraction * 100).toInt()}%)")
        }
        // The entry keeps its path and fields but takes the hash the server returned, not the
        // local one.
        onMirror.add(f.copy(sha256 = hash))
      } catch (e: CancellationException) {
        throw e
      } catch (e: SessionExpiredException) {
        // Placed before the ApiException handler, so an expired session is never swallowed as a
        // single-file failure.
        throw e // stop the whole batch
      } catch (e: MirrorStateException) {
        // A run began mid-batch: this file and every one after it are not sent.
        skipped += toUpload.drop(index).map { it.path }
        logger.w {
          "seed: a run holds the workspace — stopped with ${skipped.size} of ${toUpload.size} files not sent"
        }
        // Returns early with only the files uploaded before the run began; later entries are never
        // attempted.
        return onMirror
      } catch (e: ApiException) {
        // Entitlement failures abort the batch; any other API failure costs this file only.
        if (e.isGenericCategoryError) throw e
        if (e.isEntitlementUnavailable) throw e
        logger.w { "seed: upload failed for ${f.path} — ${e.message}" }
        failed += f.path
      } catch (b: MirrorMismatchException) {
        // The server refused this file: record it and go on with the next.
        logger.w { "seed: server refused ${f.path} — ${b.message}" }
        failed += f.path
      } catch (t: Throwable) {
        // Any other failure costs this file only.
        logger.w { "seed: upload failed for ${f.path} — ${t.message}" }
        failed += f.path
      }
    }
    return onMirror
  }
  // endregion

    /** Brings the server mirror of [accountId] in line with the local manifest:
     *  uploads the files that are behind while that stays small, otherwise
     *  purges the mirror and seeds it whole. */
    suspend fun syncMirror(
        accountId: String,
        characterId: String,
        onMirrorState: suspend (String) -> Unit,
        onMirrorStep: suspend (String) -> Unit,
        preBuilt: ManifestBuild?,
    ): SeedReport {
        val actorId = netClient.currentAccountId()
        netClient.authManager.requestPermission(actorId)
        val manifest = preBuilt ?: buildManifest(characterId, true)
        val diff = requestMirrorDiff(accountId, manifest.manifest)
        /**
         * Only an explicit false short-circuits. A null mirrorRequired falls through to the full
         * sync.
         */
        if (diff.mirrorRequired == false) {
            return SeedReport(
                0,
                manifest.withheld,
                emptyList(),
                manifest.manifest.size,
                true,
                manifest.candidateCount,
                manifest.filteredUnsupportedCount,
            )
        }

        /**
         * Limits are enforced before any pull or upload, and again on a rebuilt manifest, because
         * the pull can change local sizes.
         */
        checkLimits(manifest)

        val indicator = pullRemoteChanges(accountId, characterId, manifest, diff)
        // A pull that made progress changed the local files: rebuild the
        // manifest and diff it again before deciding what to upload.
        val frame = if (indicator is PullOutcome.Pulled) {
            val refreshed = buildManifest(characterId, true)
            checkLimits(refreshed)
            requestMirrorDiff(accountId, refreshed.manifest).let { refreshed to it }
        } else {
            manifest to diff
        }
        val (postPullManifest, postPullDiff) = frame
        /**
         * filesPulled is reported on every result after a pull, including results where nothing
         * was uploaded.
         */
        val diffedWritten =
            (indicator as? PullOutcome.Pulled)?.written ?: 0

        /**
         * The baseline is saved only when the server reports READY and has no differing or missing
         * paths. Otherwise the stored baseline stays as it was.
         */
        if (postPullDiff.mirrorState == "READY" && postPullDiff.changed.isEmpty() && postPullDiff.onlyOnClient.isEmpty()) {
            // The server already has these exact files: record them as the baseline.
            baselineStore.saveManifest(accountId, characterId, postPullManifest.manifest)
            logger.i { "syncMirror($accountId): mirror already matches $characterId — nothing to upload" }
            return SeedReport(
                0,
                postPullManifest.withheld,
                emptyList(),
                postPullManifest.manifest.size,
                true,
                postPullManifest.candidateCount,
                postPullManifest.filteredUnsupportedCount,
                syncedBack = diffedWritten,
            )
        }

        val lostHeads = changedUnchanged(
            accountId,
            characterId,
            postPullManifest,
            postPullDiff,
        )
        /**
         * The log lists at most 5 paths, while the full sorted list goes into the result.
         */
        if (lostHeads.isNotEmpty()) logger.w {
            "syncMirror($accountId): ${lostHeads.size} file(s) changed on " +
                "the server and not here are left for a pull, not sent: " +
                lostHeads.take(5).toString()
        }

        val removedLost = removedUnchanged(
            accountId,
            characterId,
            postPullManifest,
            postPullDiff,
        )
        if (removedLost.isNotEmpty()) logger.w {
            "syncMirror($accountId): ${removedLost.size} file(s) removed on " +
                "the server and unchanged here are not sent again: " +
                removedLost.take(5).toString()
        }

        // Files this device has to send: everything the server lacks or holds
        // differently, except what is left for a pull or already removed there.
        val needUpload =
            (postPullDiff.changed + postPullDiff.onlyOnClient).toSet() - lostHeads - removedLost
        /**
         * Unlike the check above, this one tolerates a non-empty diff, as long as every differing
         * path is left for a pull or already removed on the server.
         */
        if (postPullDiff.mirrorState == "READY" && needUpload.isEmpty()) {
            logger.i {
                "syncMirror($accountId): nothing of this device's is behind the READY mirror — nothing to upload"
            }
            return SeedReport(
                0,
                postPullManifest.withheld,
                emptyList(),
                postPullManifest.manifest.size,
                true,
                postPullManifest.candidateCount,
                postPullManifest.filteredUnsupportedCount,
                syncedBack = diffedWritten,
                serverEditsNotPulled = lostHeads.sorted(),
                deletedOnServer = removedLost.sorted(),
            )
        }
        var uploadBytes = 0L
        /**
         * Paths with no size in entryBytes count as 0 bytes, so they never push the total over the
         * byte limit.
         */
        for (p in needUpload) uploadBytes += postPullManifest.entryBytes[p] ?: 0L

        // Small enough, and at most half of the manifest: upload only the files that are behind.
        if (postPullDiff.mirrorState == "READY" &&
            needUpload.size <= MAX_INCREMENTAL_FILES &&
            uploadBytes <= MAX_INCREMENTAL_BYTES &&
            needUpload.size * 2 <= postPullManifest.manifest.size
        ) {
            // Incremental path: every gate must hold. Mirror READY, at most 16 files, at most
            // 33554432 bytes (32 MiB), and no more than half the manifest. With 40 manifest
            // entries, 20 files behind pass the half check and 21 do not.
            return runMirrorSync(
                accountId, characterId, postPullManifest, needUpload, actorId,
                onMirrorStep,
            ).copy(
                syncedBack = diffedWritten,
                serverEditsNotPulled = lostHeads.sorted(),
                deletedOnServer = removedLost.sorted(),
            )
        }
        // A purge would overwrite server changes that were never pulled here.
        if (postPullDiff.mirrorState == "READY" && lostHeads.isNotEmpty()) {
            logger.e {
                "syncMirror($accountId): ${needUpload.size} files behind, but ${lostHeads.size} " +
                    "a run changed on the server are not pulled" +
                    " — not purging over them"
            }
            if (indicator is PullOutcome.Failed) {
                // A failed pull is passed on with its own failure so the caller can report why the
                // server changes are still missing.
                throw ConflictException(lostHeads.sorted(), indicator.failure)
            }
            throw IllegalStateException(
                messages.format(UiText.MIRROR_LOCAL_CONFLICT, lostHeads.take(5).joinToString(", ")),
            )
        }

        /**
         * Permission is requested again just before the destructive purge. The check at the start
         * may be stale after the pull and the diff requests.
         */
        netClient.authManager.requestPermission(actorId)
        logger.i {
            "syncMirror($accountId): mirror ${postPullDiff.mirrorState}, ${needUpload.size} of " +
                "${postPullManifest.manifest.size} files ($uploadBytes bytes) behind " +
                "— purging and seeding whole"
        }
        /**
         * The purge happens before the seed, so a failure after this line leaves the server mirror
         * emptied until a later sync seeds it.
         */
        purgeWithRetry(accountId, postPullDiff.mirrorState, onMirrorState)

        // Files removed on the server are left out of the seed.
        val removedEntries = postPullManifest.manifest.filter { it.path in removedLost }
        val seedManifest = if (removedEntries.isEmpty()) {
            postPullManifest
        } else {
            var removedBytes = 0L
            for (entry in removedEntries) removedBytes += postPullManifest.entryBytes[entry.path] ?: 0L
            // candidateCount and totalBytes are adjusted together with the manifest so the seed
            // result stays consistent. For example, dropping 2 entries of 10 and 30 bytes lowers
            // candidateCount by 2 and totalBytes by 40.
            postPullManifest.copy(
                manifest = postPullManifest.manifest - removedEntries.toSet(),
                candidateCount = postPullManifest.candidateCount - removedEntries.size,
                totalBytes = postPullManifest.totalBytes - removedBytes,
                entryBytes = postPullManifest.entryBytes - removedLost,
            )
        }
        val sealed = seedMirror(
            accountId, characterId, onMirrorStep, actorId, seedManifest, removedEntries,
        )
        /**
         * The seed result keeps its own remoteChangedSinceLastSync. Reaching this point with a
         * READY mirror means lostHeads was empty.
         */
        return sealed.copy(
            syncedBack = diffedWritten,
            deletedOnServer = removedLost.sorted(),
        )
    }

    /**
     * Paths the diff would remove from the mirror whose manifest hash still equals the
     * stored baseline hash. Only a READY mirror with resident uploads is checked; any
     * other state, or a missing baseline, yields an empty set.
     */
    private suspend fun removedUnchanged(
        workspaceId: String,
        mirrorKey: String,
        build: ManifestBuild,
        diff: MirrorDiffResponse,
    ): Set<String> {
        // A mirror that is not READY, or that has no resident-upload info, is never checked
        // against the baseline, so nothing is reported as removed-but-unchanged for it.
        if (diff.mirrorState != "READY" || diff.uploadsResident == null) return emptySet()
        val baseline = baselineStore.loadBaseline(workspaceId, mirrorKey) ?: return emptySet()
        val hashes = build.manifest.associate { it.path to it.sha256 }
        // A path is kept only when the baseline has a hash for it and that hash equals the current
        // manifest hash. A path that is missing from both still gives null == null, and the null
        // check stops that from counting as a match.
        return diff.removedFromMirror()
            .filter { path -> baseline.hashes[path] != null && baseline.hashes[path] == hashes[path] }
            .toSet()
    }

    /**
     * Paths the diff reports as changed whose manifest hash still equals the stored
     * baseline hash. A missing baseline yields an empty set.
     */
    private suspend fun changedUnchanged(
        workspaceId: String,
        mirrorKey: String,
        build: ManifestBuild,
        diff: MirrorDiffResponse,
    ): Set<String> {
        val baseline = baselineStore.loadBaseline(workspaceId, mirrorKey) ?: return emptySet()
        val hashes = build.manifest.associate { it.path to it.sha256 }
        return diff.changed
            .filter { path -> baseline.hashes[path] != null && baseline.hashes[path] == hashes[path] }
            .toSet()
    }

    /**
     * Purges, retrying while the purge is refused with ERR_WORKFLOW_ACTIVE.
     *
     * Retries back off exponentially (1s, doubling) and are bounded to [MAX_WAIT_MS]
     * from the first attempt. Any other error, and an ACTIVE that outlives the budget,
     * propagates to the caller unchanged.
     */
    private suspend fun purgeWithRetry(
        workspaceId: String,
        mirrorKey: String,
        purge: suspend (String) -> Unit,
    ) {
        // The monotonic mark measures the budget from the first attempt, so changes to the wall
        // clock cannot stretch or shorten it.
        val start = TimeSource.Monotonic.markNow()
        var waitMs = INITIAL_BACKOFF_MS
        var attempt = 0
        while (true) {
            attempt++
            try {
                purge(mirrorKey)
                // A try count above one means at least one ERR_WORKFLOW_ACTIVE refusal came before
                // this success.
                if (attempt > 1) {
                    logger.i { "syncMirror($workspaceId): purge accepted on try $attempt once the chat's run had finished" }
                }
                return
            } catch (e: ApiException) {
                val elapsedMs = start.elapsedNow().inWholeMilliseconds
                val transient = e.errorCode == ErrorCode.ERR_WORKFLOW_ACTIVE
                // The retry runs only if the next wait still ends within MAX_WAIT_MS of the first
                // attempt. With waits of 1s, 2s, 4s and 8s, the fourth wait would end past 15s
                // once call time is added, so in practice about three retries happen.
                if (transient && elapsedMs + waitMs <= MAX_WAIT_MS) {
                    logger.w { "syncMirror($workspaceId): purge refused while the chat's run finishes (try $attempt, $elapsedMs ms so far); retrying in $waitMs ms" }
                    delay(waitMs)
                    // The wait doubles only after it is used, so each check sees the delay that
                    // would come next.
                    waitMs *= 2
                } else {
                    throw e
                }
            }
        }
    }

    // =================================================================
    // Server-edit pull - drains files changed on the server itself
    // =================================================================

    /**
     * Pulls the files a run changed on the server that this device had not changed.
     * Returns [PullOutcome.None] when the mirror is not READY or nothing needs pulling.
     */
    private suspend fun pullRemoteChanges(
        mirrorKey: String,
        sessionId: String,
        local: ManifestBuild,
        response: MirrorDiffResponse,
    ): PullOutcome {
        /**
         * The state must equal "READY" exactly; any other value, including a different case, means
         * nothing is pulled.
         */
        if (response.mirrorState != "READY") {
            return PullOutcome.None
        }

        val needed = changedUnchanged(mirrorKey, sessionId, local, response)
        if (needed.isEmpty()) {
            return PullOutcome.None
        }

        return try {
            // Sorting gives the fetch a fixed path order regardless of the set's iteration order.
            val bytes = fetchFilesSerialized(mirrorKey, sessionId, needed.sorted(), emptyList())
            logger.i {
                "syncMirror($mirrorKey): pulled ${needed.size} file(s) a run changed on the server " +
                    "and this device had not ($bytes written) before sending: ${needed.take(5)}"
            }
            PullOutcome.Pulled(written = bytes)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w(e) {
                "syncMirror($mirrorKey): ${needed.size} file(s) a run changed on the server could not be " +
                    "pulled (${e::class.simpleName}); they are not sent: ${needed.take(5)}"
            }
            // A failed fetch is returned as a value rather than thrown, so the caller decides
            // whether the push goes on without these files.
            PullOutcome.Failed(e)
        }
    }

    /**
     * syncMutex is not reentrant, so calling this from code already holding the lock would suspend
     * forever.
     */
    private suspend fun runMirrorSync(
        mirrorKey: String,
        sessionId: String,
        local: ManifestBuild,
        selected: Set<String> = local.manifest.mapTo(HashSet()) { it.path },
        kind: String? = "change",
        onProgress: (suspend (category: String) -> Unit)? = null,
    ): SeedReport = syncMutex.withLock {
        // Selected paths that are not in the local manifest are dropped here and never reach the
        // upload.
        val wanted = local.manifest.filter { it.path in selected }
        val deferred = mutableListOf<String>()
        val run = mutableListOf<String>()
        val uploaded = uploadFiles(
            mirrorKey,
            sessionId,
            wanted,
            true,
            kind,
            onProgress ?: {},
            deferred,
            run,
        )
        // Refused and run-held paths keep the hash saved before this sync, so the next
        // diff still reports them as changed.
        val baseline = baselineStore.loadBaseline(mirrorKey, sessionId)
        val loadedHashes = (baseline?.hashes ?: emptyMap())
        // Refused and held lists may share a path; the set collapses duplicates.
        val rebuild = deferred.toSet() + run
        // A refused or held path with no earlier baseline entry gets no entry here, so it stays
        // absent from the saved baseline.
        val rebuildcarried = loadedHashes.filterKeys { it in rebuild }
        // Paths outside the selection are recorded with their local manifest hash.
        val unchangedHashes = local.manifest
            .filter { it.path !in selected }
            .associate { it.path to it.sha256 }
        // Later maps win on duplicate keys, so uploaded hashes override carried ones, and carried
        // ones override unchanged ones. For example, if "a" is in unchanged as h1 and uploaded as
        // h2, the saved hash is h2.
        val committed = unchangedHashes + rebuildcarried + uploaded.associate { it.path to it.sha256 }
        baselineStore.saveBaseline(
            mirrorKey,
            sessionId,
            MirrorBaseline(committed),
            )
        logger.i {
            "syncMirror($mirrorKey): published ${uploaded.size} of ${wanted.size} changed files into the " +
                "READY mirror (${deferred.size} refused, ${run.size} held by a run, " +
                "${local.manifest.size} in folder)"
        }
        // The SeedReport field named rejected receives the refused list, while its heldByRun field
        // receives the paths held by a run.
        SeedReport(
            uploaded = uploaded.size,
            withheld = local.withheld,
            rejected = deferred,
            totalCandidates = local.manifest.size,
            candidateCount = local.candidateCount,
            filteredUnsupportedCount = local.filteredUnsupportedCount,
            heldByRun = run,
            )
    }

    /**
     * Uploads one file under the sync lock after checking that it is in the manifest,
     * then records its hash in the mirror baseline.
     */
    suspend fun recordUpload(
        accountId: String,
        sessionId: String,
        rawPath: String,
    ) {
        // The lock serialises the whole load-modify-save of the baseline; two uploads running at
        // once could otherwise each save a map missing the other's hash.
        syncMutex.withLock {
            val ownerId = netClient.currentAccountId()
            // Permission is requested for the signed-in account, which may differ from the
            // accountId the file is stored under.
            netClient.authManager.requestPermission(ownerId)
            val path = normalizePath(rawPath)
            // The manifest is rebuilt on every call, so the check sees the session's current file
            // list rather than a cached one.
            val manifest = buildManifest(sessionId).manifest
            if (manifest.none { it.path == path }) {
                throw IllegalArgumentException(
                    messages.format(UiText.MIRROR_FILE_NOT_UPLOADABLE, path),
                )
            }
            val sha256 = uploadFile(
                accountId,
                sessionId,
                path,
                true,
                ownerId,
            )
            val baseline = baselineStore.loadBaseline(
                accountId,
                sessionId,
            )
            baselineStore.saveBaseline(
                accountId,
                sessionId,
                MirrorBaseline(hashes = baseline?.hashes.orEmpty() + (path to sha256)),
            )
        }
    }

    private suspend fun uploadFile(
        sessionId: String,
        mirrorKey: String,
        path: String,
        quiet: Boolean = false,
        label: String?,
        progress: (suspend (bytesTransferred: Long, bytesTotal: Long) -> Unit) = { _, _ -> }
    ): String {
        // Created once per call, so every retry pass reads through the same store for this mirror
        // key.
        val store = ProjectFileStore(mirrorKey)
        // A file that changed while it was being sent is read again once; if it changes again
        // it is refused.
        var rereadOnce = false
        // If the server loses its place, the upload restarts from the beginning once; a second
        // loss is rethrown.
        var resentOnce = false
        while (true) {
            // Checked at the top of every pass, so a retry after a reread or resend also confirms
            // the folder is still bound to this workspace.
            storage.verifyBinding(workspaceId, mirrorKey)
            val file = store.readMetadata(path)
                ?: error(messages.format(UiText.MIRROR_FILE_DISAPPEARED, path))
            if (file.sizeBytes <= SINGLE_UPLOAD_MAX_BYTES) {
                // One byte more than the recorded size is requested so a file that grew since its
                // metadata was read comes back longer than sizeBytes and is caught below; a file
                // that shrank comes back shorter.
                val bytes = store.readChunk(path, 0L, file.sizeBytes.toInt() + 1)
                    ?: error(messages.format(UiText.MIRROR_FILE_DISAPPEARED, path))
                // The binding is checked again after the read so bytes are never sent for a folder
                // that was unbound while reading.
                storage.verifyBinding(workspaceId, mirrorKey)
                if (bytes.size.toLong() != file.sizeBytes) {
                    if (rereadOnce) throw MirrorMismatchException(messages.format(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                    continue
                }
                val sha256 = hashBytes(bytes)
                try {
                    uploadWithRetry(sessionId, path, bytes, null, null, quiet, sha256, label)
                    return sha256
                } catch (mismatch: MirrorMismatchException) {
                    // Only a hash mismatch means the local file changed; any other mismatch is
                    // passed to the caller unchanged.
                    if (!mismatch.hashMismatch) throw mismatch
                    if (rereadOnce) throw MirrorMismatchException(messages.format(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                    continue
                }
            }
            // Files over 8,388,608 bytes (8 MiB) reach this call; an offset loss retries the whole
            // chunked upload from the start, and a change re-reads metadata on the next pass.
            when (val outcome = uploadFile(sessionId, mirrorKey, store, path, file.sizeBytes, quiet, label, progress)) {
                is PushOutcome.Sent -> return outcome.sha256
                is PushOutcome.OffsetLost -> {
                    // The second offset loss rethrows the server's own error rather than a new
                    // message.
                    if (resentOnce) throw outcome.refusal
                    logger.w { "upload: server lost its place in $path — resending from the start" }
                    resentOnce = true
                }
                PushOutcome.Changed -> {
                    if (rereadOnce) throw MirrorMismatchException(messages.format(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                }
            }
        }
    }

    // Uploads one project file in chunks, hashing it as it is sent, reports progress and
    // returns how the upload ended.
    private suspend fun uploadFile(
        name: String,
        mirrorKey: String,
        source: ProjectFileStore,
        path: String,
        size: Long,
        quiet: Boolean,
        checksum: String?,
        progress: suspend (Long, Long) -> Unit,
    ): PushOutcome {
        val remoteState = source.readSummary(path)
            ?: throw IllegalStateException(messages.format(UiText.MIRROR_FILE_DISAPPEARED, path))
        // The file no longer has the size it was listed with.
        if (remoteState.sizeBytes != size) return PushOutcome.Changed

        val hasher = Sha256Hasher()
        // Once the digest is started it is finished on every way out; finished is set just
        // before the final digest is taken, so the finally does not take it a second time.
        var finished = false
        try {
            var offset = 0L
            while (offset < size) {
                // Stop here if the push was cancelled.
                coroutineContext.ensureActive()
                // The last chunk is clipped to the file size: a 20 MiB file is sent as 8, 8 and 4
                // MiB.
                val end = min(offset + CHUNK_BYTES, size)
                // The length fits in Int because a chunk never exceeds CHUNK_BYTES.
                val chunk = source.readChunk(path, offset, (end - offset).toInt())
                    ?: throw IllegalStateException(messages.format(UiText.MIRROR_FILE_DISAPPEARED, path))
                // Check that the folder binding still holds before going on.
                storage.verifyBinding(workspaceId, mirrorKey)
                // A short read means the file shrank mid-upload, so the push stops as changed
                // instead of sending a partial chunk.
                if (chunk.size.toLong() != end - offset) return PushOutcome.Changed
                // Hash the chunk; the same bytes are uploaded next.
                withContext(Dispatchers.Default) { hasher.update(chunk, chunk.size) }
                try {
                    uploadWithRetry(name, path, chunk, offset, size, quiet, remoteState.sha256, checksum)
                } catch (e: MirrorMismatchException) {
                    // An offset conflict is passed back with its exception so the caller can
                    // decide how to resume; a hash conflict counts as a changed file, and any
                    // other failure propagates.
                    if (e.offsetMismatch) return PushOutcome.OffsetLost(e)
                    if (!e.hashMismatch) throw e
                    return PushOutcome.Changed
                }
                offset = end
                progress(offset, size)
            }
            finished = true
            val hash = hasher.hexDigest()
            if (hash == remoteState.sha256) return PushOutcome.Sent(hash)
            // In quiet mode a digest mismatch is reported as changed without a warning.
            if (quiet) return PushOutcome.Changed
            // The file changed during the upload: warn and keep what was sent.
            logger.w {
                "upload: $path changed while it was being sent; the server holds the bytes " +
                    "sent, which the next sync replaces"
            }
            return PushOutcome.Sent(hash)
        } finally {
            // The digest is still taken on early returns and exceptions so the hasher is always
            // finished once, whichever way the upload ends.
            if (!finished) hasher.hexDigest()
        }
    }

    private suspend fun uploadWithRetry(
        sessionId: String,
        relativePath: String,
        content: ByteArray,
        fileOffset: Long?,
        fileTotal: Long?,
        singleFile: Boolean,
        fileSha256: String?,
        requiredCategory: String?,
    ) {
        val maxAttempts = 3
        var backoffMs = 250L
        var lastRetryAfterMs: Long? = null
        repeat(maxAttempts) { attempt ->
            try {
                // Permission is requested again on every attempt, before each request.
                netClient.authManager.requestPermission(requiredCategory)
                val path = if (singleFile) "/upload-file" else "/upload"
                // The request builder runs inside the auth retry, so headers are applied again for
                // each resend.
                val resp = netClient.sendWithAuthRetry(storage.requireOwner()) {
                    httpClient().request {
                        method = HttpMethod.Post
                        url("/v1/sessions/$sessionId/mirror$path")
                        netClient.applyBearerAuth(this, storage.requireOwner())
                        // The relative path is URL-encoded so it fits in a single header value.
                        header("X-Relative-Path", relativePath.encodeURLParameter())
                        // The hash header is sent only on the single-file route.
                        if (singleFile) header("X-File-Sha256", fileSha256)
                        // Offset and total go together; if either is null, neither header is sent.
                        if (fileOffset != null && fileTotal != null) {
                            header("X-Upload-Offset", fileOffset.toString())
                            header("X-Upload-Total", fileTotal.toString())
                        }
                        contentType(ContentType.Application.OctetStream)
                        setBody(content)
                    }
                }
                try {
                    checkResponse(
                        resp,
                        netClient,
                        "mirror upload",
                    )
                } catch (e: ApiException) {
                    // Category and entitlement errors pass through unchanged so callers see the
                    // original ApiException.
                    if (e.isGenericCategoryError || e.isEntitlementUnavailable) throw e
                    val status = e.httpStatus
                    // A 404 without a server error id means the single-file upload route is not available.
                    if (singleFile && status == 404 && e.serverErrorId == null) {
                        throw MirrorMismatchException(
                            messages.format(UiText.MIRROR_UPLOAD_SERVICE_UNAVAILABLE),
                        )
                    }
                    // Only 429, 408 and 503 keep the ApiException for the retry loop, after
                    // recording any usable Retry-After; a negative value is ignored.
                    if (status == 429 || status == 408 || status == 503) {
                        // Retry-After is given in seconds.
                        lastRetryAfterMs = e.retryAfterSeconds
                            ?.takeIf { it >= 0 }
                            ?.let {
                                // Guards the seconds-to-milliseconds multiply against Long
                                // overflow; an out-of-range delay ends the upload instead of
                                // wrapping to a negative sleep.
                                if (it > Long.MAX_VALUE / 1000) {
                                    throw MirrorMismatchException("upload retry delay is out of range: $relativePath")
                                }
                                it * 1000
                            }
                        throw e
                    }
                    // A 409 without a known error code is a mirror state conflict.
                    if (status == 409 && ErrorCode.entries.none { it.code == e.serverErrorId }) {
                        throw MirrorStateException(e.message.toString())
                    }
                    // Other 4xx responses are not retried; offset and hash flags let the caller
                    // tell which kind of mismatch the server reported.
                    if (status != null && status in 400..499) {
                        throw MirrorMismatchException(
                            messages.format(UiText.MIRROR_UPLOAD_REJECTED, relativePath, e.message.toString()),
                            offsetMismatch = e.serverErrorId == ErrorCode.UploadOffsetMismatch.code,
                            hashMismatch = e.serverErrorId == ErrorCode.HashMismatch.code,
                        )
                    }
                    // 5xx and responses without a status are rethrown as is and retried by the
                    // outer catch.
                    throw e
                }
                // A checked response ends the loop at once.
                return
            } catch (e: CancellationException) {
                throw e
            } catch (e: MirrorMismatchException) {
                throw e
            } catch (e: MirrorStateException) {
                throw e
            } catch (e: Exception) {
                // Category and entitlement failures are rethrown before the attempt check so they
                // never wait or retry.
                if (e is ApiException && (e.isGenericCategoryError || e.isEntitlementUnavailable)) throw e
                // The last attempt rethrows the failure itself instead of sleeping again.
                if (attempt == maxAttempts - 1) throw e
                // Exponential backoff with random jitter; a server-provided retry delay acts as a floor.
                logger.w {
                    "upload attempt ${attempt + 1}/$maxAttempts failed for $relativePath: ${e.message}"
                }
                val base = backoffMs
                val jitter = kotlin.random.Random.nextLong(0, base / 4 + 1)
                // With backoffMs 250, jitter is 0..62, so the sleep is 250..312 ms unless
                // Retry-After is larger; a Retry-After of 2 s gives 2000 ms.
                val sleepMs = maxOf(base + jitter, lastRetryAfterMs ?: 0L)
                delay(sleepMs.milliseconds)
                // The server delay only floors the sleep right after the response that carried it;
                // a later failure without Retry-After falls back to plain backoff.
                lastRetryAfterMs = null
                // Backoff runs 250, 500, 1000 and so on, capped at 8000 ms; with three attempts
                // only the first two values are ever slept.
                backoffMs = minOf(backoffMs * 2, 8000L)
            }
        }
    }

    /**
     * Bulk upload of a full tree to `/sessions/{id}/mirror/push`.
     */
    suspend fun fillWorkspace(sessionId: String, files: List<MirrorFile>): MirrorPushResponse {
        logger.i { "fillWorkspace($sessionId): ${files.size} file(s)" }
        // The mirror takes one file per push, so each file goes in its own request on the
        // account's client; an empty list pushes nothing.
        val result = MirrorPushResponse(files.flatMap { file ->
            val response: HttpResponse = httpClient().post("/v1/sessions/$sessionId/mirror/push") {
                contentType(ContentType.Application.Json)
                setBody(MirrorWriteRequest(
                    relPath = file.relPath,
                    contentUtf8 = file.content.decodeToString()
                ))
            }
            // The status is checked before the body is read, so an error reply is not decoded as a
            // MirrorPushResponse.
            checkResponse(response, netClient, "mirror fill")
            response.body<MirrorPushResponse>().files
        })
        logger.i { "fillWorkspace($sessionId): pushed ${result.files.size} file(s)" }
        return result
    }

    /** What differs between local and remote. `modified` maps each relPath to
     *  `listOf(localHash, remoteHash)` so the caller can decide which side wins on conflict. */
    data class SyncPlan(
        /** relPaths present on both sides but disagree. */
        val modified: Map<String, List<String>>,
        /** Only on the local side. */
        val localOnly: List<String>,
        /** Only on the remote. */
        val remoteOnly: List<String>,
    ) {
        /**
         * This is true only when all three lists are empty. Files whose hashes match never appear
         * in any of them.
         */
        val isInSync: Boolean get() = modified.isEmpty() && localOnly.isEmpty() && remoteOnly.isEmpty()
    }

    /**
     * Walk two Merkle trees without ever enumerating file contents.
     */
    fun syncWorkspace(localTree: CanonicalTree, remoteTree: CanonicalTree): SyncPlan {
        val modified = mutableMapOf<String, List<String>>()
        val localOnly = mutableListOf<String>()
        val remoteOnly = mutableListOf<String>()
        fun walk(
            prefix: String,
            local: com.bravitro.engine.client.signing.CanonicalNode?,
            remote: com.bravitro.engine.client.signing.CanonicalNode?,
        ) {
            // Both sides are null only when both trees are missing at the root, since the child
            // names come from the union of both maps.
            if (local == null && remote == null) return
            if (local == null) { remoteOnly += prefix; return }
            if (remote == null) { localOnly += prefix; return }
            // Node hashes match → the entire subtree is identical.
            val lHash = localTree.nodeHash(local)
            val rHash = localTree.nodeHash(remote)
            // Equal hashes prune the whole subtree, so matching directories are never descended
            // into.
            if (lHash == rHash) return
            when {
                local.type == "file" && remote.type == "file" -> modified[prefix] = listOf(lHash, rHash)
                local.type == "dir" && remote.type == "dir" -> {
                    // Taking the sorted union of child names makes the output lists come out in a
                    // stable order. A name found on only one side arrives here as a null child,
                    // and the null checks above record it as localOnly or remoteOnly.
                    val keys = (local.emptyDir.keys + remote.emptyDir.keys).toSortedSet()
                    for (name in keys) {
                        // The root prefix is empty, so top-level entries get no leading slash. For
                        // example, "src" and then "src/main.kt".
                        val childPrefix = if (prefix.isEmpty()) name else "$prefix/$name"
                        walk(childPrefix, local.emptyDir[name], remote.emptyDir[name])
                    }
                }
                // When one side has a file and the other a directory, the path is listed under the
                // side that holds the directory. It is not listed as modified.
                local.type == "dir" -> localOnly += prefix
                else -> remoteOnly += prefix
            }
        }
        walk("", localTree.verifiedTree, remoteTree.verifiedTree)
        return SyncPlan(modified, localOnly, remoteOnly)
    }

    /**
     * Deletes [relPath] from the session's mirror. When [baselineKey] is given, the file is also
     * dropped from the stored baseline; a failure there is only logged.
     */
    suspend fun deleteFile(sessionId: String, baselineKey: String?, relPath: String) {
        // The normalized path is used for both the request and the baseline key, so the same file
        // matches in both places.
        val rel = normalizePath(relPath)
        val response = httpClient().delete("/v1/sessions/$sessionId/mirror/file") {
            parameter("relPath", rel)
        }
        checkResponse(response, netClient, "mirror delete")
        if (baselineKey != null) {
            // Cancellation is rethrown so a cancelled caller still stops. Any other baseline
            // failure leaves the remote delete in place, because it has already succeeded.
            runCatching {
                baselineStore.loadBaseline(sessionId, baselineKey)?.let { baseline ->
                    if (baseline.hashes.containsKey(rel)) {
                        baselineStore.saveBaseline(sessionId, baselineKey, MirrorBaseline(baseline.hashes - rel))
                    }
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                logger.w { "deleteFile: baseline for $sessionId not updated — ${e.message}" }
            }
        }
        logger.i { "deleteFile($sessionId): $rel removed from the mirror" }
    }

    @Serializable
    private data class MirrorWriteFile(
        @SerialName("rel_path") val relPath: String,
        @SerialName("content_utf8") val contentUtf8: String,
        /** Optional leaf hash of the file. */
        val sha256: String? = null,
    )

    @Serializable
    private data class MirrorWriteRequest(
        @SerialName("rel_path") val relPath: String,
        @SerialName("content_utf8") val contentUtf8: String,
        /** Optional leaf hash of the file. */
        val sha256: String? = null,
    )

  /** When the hub (another device) removed [path], delete the local file
   * too — but only if the local file still matches the baseline. An edited
   * file is KEPT so you never lose your work.
   *
   * The pristine local version is stored as a recovery copy BEFORE the
   * file is deleted, and the path's hash is dropped from the baseline
   * only after the file is removed.
   *
   * @return `true` when the local file was actually removed; `false`
   *   when it was already absent, not tracked by the baseline, or
   *   edited-since-sync (kept).
   */
  public suspend fun deleteLocalIfPristine(
    projectKey: String,
    sessionId: String,
    path: String,
  ): Boolean {
    // The binding is checked before taking the lock, so a mismatched workspace or session fails
    // without waiting on other sync work.
    storage.verifyBinding(workspaceId, sessionId)
    val subpath = normalizePath(path)
    // Holding the lock across the read, hash check, delete and baseline save keeps another sync
    // step from changing the file or the baseline in between. That way the check and the delete
    // act on the same state.
    syncMutex.withLock {
      val raw = ProjectFileStore(sessionId)
      val disk = raw.readBytes(subpath) ?: return false // already gone
      // Without a saved baseline, no file can be shown to be pristine, so nothing is deleted.
      val baseline = baselineStore.loadBaseline(projectKey, sessionId) ?: return false
      val baselineHash = baseline.hashes[subpath]
      if (baselineHash == null) return false // untracked → nothing to delete
      // Any byte difference from the synced hash counts as a local edit. Even an empty file is
      // compared by hash.
      if (hashBytes(disk) != baselineHash) {
        logger.i {
          "deleteLocalIfPristine($projectKey): $subpath differs from the baseline — kept"
        }
        return false // edited → keep
      }
      // Pristine → recoverable delete + baseline update.
      baselineStore.storeRecoveryCopy(projectKey, sessionId, subpath, disk)
      raw.delete(subpath)
      // The baseline entry is dropped only after the delete succeeds. A failed delete leaves the
      // path tracked, so a later call can retry.
      baselineStore.saveBaseline(
        projectKey,
        sessionId,
        MirrorBaseline(baseline.hashes - subpath),
      )
      logger.i {
        "deleteLocalIfPristine($projectKey): $subpath removed (deleted on another device)"
      }
      return true
    }
  }

    /**
     * Mid-run resend over the server's file list.
     *
     * Re-sends only the files the server asked for whose local content still matches the
     * requested hash, then acknowledges the paths that could not be sent. A failure on one
     * file is logged and the file is reported as missing.
     *
     * @return number of files re-sent.
     */
    suspend fun resendNeededFiles(
        sessionId: String,
        projectPath: String,
        filesNeeded: FilesNeeded,
    ): Int {
        var resent = 0
        val stillMissing = mutableListOf<String>()
        for (fileNeed in filesNeeded.files) {
            // A failure here falls to the catch below, so the path is reported missing instead of
            // ending the loop.
            val resentThisFile = try {
                val relativePath = normalizePath(fileNeed.path)
                // Checked again for each file, so a binding that changes mid-run stops the
                // remaining sends.
                storage.verifyBinding(workspaceId, projectPath)
                val current = ProjectFileStore(projectPath).readSummary(relativePath)
                // A null requested hash accepts any local content; a file gone locally or with
                // other content is not sent.
                if (current != null && (fileNeed.sha256 == null || current.sha256 == fileNeed.sha256)) {
                    recordUpload(sessionId, projectPath, relativePath)
                    true
                } else {
                    false
                }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (failure: Exception) {
                logger.w { "resendForRun($sessionId): one file could not be sent — ${failure::class.simpleName}" }
                false
            }

            // The server's own path is reported, not the normalized one, so the ack matches what
            // was asked.
            if (resentThisFile) resent++ else stillMissing += fileNeed.path
        }

        // Report what could not be sent. Best-effort: a failure is only logged.
        try {
            // Sent even when every file went out, with an empty list, so the request is always
            // answered.
            val ack = httpClient().post("/v1/sessions/$sessionId/mirror/files-needed/ack") {
                netClient.applyBearerAuth(this, storage.requireOwner())
                contentType(ContentType.Application.Json)
                setBody(FilesNeededAck(filesNeeded.requestId, stillMissing))
            }
            checkResponse(ack, netClient, "files-needed ack")
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (failure: Exception) {
            logger.w { "resendForRun($sessionId): acknowledgement not delivered — ${failure::class.simpleName}" }
        }

        logger.i {
            "resendForRun($sessionId): sent=$resent of ${filesNeeded.files.size}, missing=${stillMissing.size}"
        }
        return resent
    }

    /**
     * Describes a seed result for display using the client's strings. Null when there is
     * nothing worth explaining.
     */
    fun describeSeedStatus(sync: SeedReport): String? {
        // Checked before isEmpty, so a run with nothing uploadable still gets a message.
        if (sync.totalCandidates == 0 && sync.heldByRun.isEmpty()) {
            // Nothing uploadable and nothing still pending.
            return messages.format(UiText.MIRROR_SEED_NOTHING_UPLOADABLE)
        }
        // A complete run has nothing to explain, even when some counts are nonzero.
        if (sync.isEmpty) return null
        val parts = buildList {
            if (sync.filteredUnsupportedCount > 0) add(messages.format(UiText.MIRROR_SEED_EXCLUDED, sync.filteredUnsupportedCount))
            if (sync.withheld.isNotEmpty()) {
                // At most three names are listed; the count still shows the full size, e.g. 5
                // withheld shows 5 with three names.
                add(messages.format(UiText.MIRROR_SEED_WITHHELD, sync.withheld.size) + ": " + sync.withheld.take(3).joinToString(", "))
            }
            if (sync.rejected.isNotEmpty()) {
                add(messages.format(UiText.MIRROR_SEED_REJECTED, sync.rejected.size) + ": " + sync.rejected.take(3).joinToString(", "))
            }
            if (sync.heldByRun.isNotEmpty()) add(messages.format(UiText.RUN_ACTIVE_HERE))
        }
        // Can be an empty string when incomplete but no part applies.
        return parts.joinToString("; ")
    }

    /**
     * One "path:sha256" line per entry, each ending in a newline.
     */
    private fun manifestLine(entry: MirrorManifestEntry): CharSequence =
        entry.path + ":" + entry.sha256 + "\n"
}
