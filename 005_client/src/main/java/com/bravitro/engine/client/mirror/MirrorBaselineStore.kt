/*
 * Stores per-session mirror state under a project root through ProjectFileStore: a baseline map of
 * path to SHA-256 hex, a project-wide hash cache, and recovery copies keyed by their content hash.
 * Baselines are read from the current session directory first and then from a legacy-prefixed one,
 * and saving removes the legacy file. Unreadable baselines and caches are logged and treated as
 * missing or empty.
 */
package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

public class MirrorBaselineStore {
    private val logger = Logger.withTag("MirrorBaseline")

    public suspend fun loadBaseline(sessionId: String, projectRoot: String): MirrorBaseline? {
        val store = ProjectFileStore(projectRoot)
        // The current location wins, and the legacy path is read only when that file is absent; if
        // neither exists the result is null rather than an error.
        val rawBytes = store.readBytes("${sessionDir(sessionId)}/baseline.json")
            ?: store.readBytes(baselinePath(sessionId))
            ?: return null
        val baseline = try {
            Json.decodeFromString<MirrorBaseline>(rawBytes.decodeToString())
        } catch (error: SerializationException) {
            logger.w {
                "[MIRROR] degraded: session=$sessionId baseline unreadable " +
                    "(${rawBytes.size} bytes, ${
                        error::class.simpleName
                    }); treated as missing"
            }
            return null
        }
        // Unlike a decode failure, which returns null, an unknown version or a bad hash throws
        // IllegalArgumentException to the caller.
        require(baseline.version == 1) { "Unsupported mirror baseline version" }
        baseline.hashes.forEach { (path, hash) ->
            normalizePath(path)
            // Uppercase hex is accepted here, while the hash cache check below accepts only
            // lowercase.
            require(hash.matches(Regex("[a-fA-F0-9]{64}"))) { "Invalid mirror baseline hash" }
        }
        return baseline
    }

    public suspend fun saveManifest(
        sessionId: String,
        projectRoot: String,
        entries: List<MirrorManifestEntry>,
    ) {
        saveBaseline(
            sessionId = sessionId,
            projectRoot = projectRoot,
            baseline = MirrorBaseline(entries.associate { it.path to it.sha256 }),
        )
    }

    public suspend fun saveBaseline(
        sessionId: String,
        projectRoot: String,
        baseline: MirrorBaseline,
    ) {
        val store = ProjectFileStore(projectRoot)
        val target = "${sessionDir(sessionId)}/baseline.json"
        store.write(
            target,
            bytes = Json.encodeToString(baseline).encodeToByteArray(),
        )
        val legacy = baselinePath(sessionId)
        // The legacy file is deleted only after the new write, so a failed write leaves the old
        // baseline readable.
        if (store.readBytes(legacy) != null) store.delete(legacy)
    }

    public suspend fun loadHashCache(projectRoot: String): FolderHashCache {
        val empty = FolderHashCache(emptyMap())
        val bytes = try {
            ProjectFileStore(projectRoot).readBytes(cachePath)
        } catch (cancellation: CancellationException) {
            // Rethrown so the catch-all below does not turn coroutine cancellation into an empty
            // cache.
            throw cancellation
        } catch (error: Exception) {
            logger.w { "hash cache unreadable (${error::class.simpleName}); every file is hashed again" }
            return empty
        } ?: return empty
        val cache = runCatching {
            Json.decodeFromString<FolderHashCache>(bytes.decodeToString())
        }.getOrNull()
        // Parse-valid but of an unknown version, or carrying a malformed digest:
        // discarded just like an unreadable cache.
        val valid = cache?.takeIf { candidate ->
            candidate.version == 1 && candidate.entries.values.all {
                it.sha256.matches(Regex("[a-f0-9]{64}"))
            }
        }
        if (valid == null) {
            logger.w { "hash cache discarded (${bytes.size} bytes, unparseable or unknown version); every file is hashed again" }
            return empty
        }
        return valid
    }

    public suspend fun saveHashCache(projectRoot: String, cache: FolderHashCache) {
        ProjectFileStore(projectRoot).write(
            cachePath,
            bytes = Json.encodeToString(cache).encodeToByteArray(),
        )
    }

    public suspend fun storeRecoveryCopy(
        sessionId: String,
        projectRoot: String,
        relativePath: String,
        bytes: ByteArray,
    ) {
        val hash = sha256Hex(bytes)
        // For session "s1" this gives ".bravitro-mirror/s1/recovery/<hash>/<normalized path>", so
        // identical bytes map to one file and an existing copy is verified instead of rewritten.
        val path = "${sessionDir(sessionId)}/recovery/$hash/${normalizePath(relativePath)}"
        val store = ProjectFileStore(projectRoot)
        val existing = store.readBytes(path)
        if (existing != null) {
            check(sha256Hex(existing) == hash) { "Mirror recovery copy is corrupt" }
            return
        }
        store.write(path, bytes)
        // A missing file also fails this check, since null never equals the hash.
        check(store.readBytes(path)?.let(::sha256Hex) == hash) {
            "Mirror recovery copy could not be verified"
        }
    }

    private fun baselinePath(sessionId: String): String =
        "${sessionDir(sessionId, ".sharpshooter-")}/baseline.json"

    private fun sessionDir(sessionId: String, prefix: String = ".bravitro-"): String {
        // Slashes and dots are rejected, so "s1" yields ".bravitro-mirror/s1", and baselinePath
        // turns it into ".sharpshooter-mirror/s1/baseline.json".
        require(sessionId.matches(Regex("[a-zA-Z0-9-]+"))) { "Invalid mirror session identity" }
        return "${prefix}mirror/$sessionId"
    }

    // Shared by every session of the project.
    private val cachePath: String = ".bravitro-mirror/hash-cache.json"
}
