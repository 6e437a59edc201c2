package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.git.GitLister
import com.bravitro.engine.api.workspace.FileTypes
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.api.workspace.PathFilter
import com.bravitro.engine.api.workspace.WorkspaceMode
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Clock

/**
 * Mirror client for a project folder: builds the manifest (file list, sizes and hashes) that the
 * mirror syncs against, reusing the per-folder [FolderHashCache] so unchanged files are not
 * re-read.
 */
public class MirrorClient(
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    /** Walker over the live project folder: file list and relative paths. */
    private val fileWalker: ProjectFolderWalker,
    private val workspaceMode: WorkspaceMode,
    private val messages: StringResolver,
    private val logger: Logger,
    private val baselineStore: MirrorBaselineStore,
) {

    private companion object

    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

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
        val listing = GitLister.list(path, GitRepoAdapter(fileWalker))
        val base: List<String> = if (listing.isSuccess) {
            listing.entries
        } else {
            logger.w {
                "git could not list $path (${listing.reason}) \u2014 falling back to a filtered walk, " +
                    "which honours fewer of the user's ignore rules"
            }
            fileWalker.listFiles(path)
                .map { fileWalker.relativePath(it, path) }
                .filterNot { NameFilter.isExcluded(it) }
        }
        /**
         * Applied to both branches; the walk branch is thus filtered twice, the second time with
         * whatever ignore rules the failed listing still carries.
         */
        val candidates = base.filterNot { NameFilter.isExcluded(it, listing.ignoreRules) }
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
                !com.bravitro.engine.api.workspace.FileTypes.isCompatible(it)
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
            if (hashed.sizeBytes == stat.sizeBytes && FolderHashCache.isUnchanged(stat, now)) {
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
        return ManifestBuild(manifest, withheld, candidates.size, nameFiltered, bytesHashed, sizes = sizeByPath)
    }
}
