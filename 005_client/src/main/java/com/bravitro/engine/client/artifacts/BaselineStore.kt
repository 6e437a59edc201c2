package com.bravitro.engine.client.artifacts

import co.touchlab.kermit.Logger
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

private val artifactLogger = Logger.withTag("DeliverableBaseline")

/**
 * What was last written into each deliverable, keyed by file name.
 *
 * Entries whose key is 64 lowercase hex characters are sealed: both the name and
 * the hash went through [seal] before they were stored. The remaining entries were
 * stored before sealing and are sealed on the next use of the store.
 *
 * The prefixes (`name:`, `sha256:`) keep a sealed name and a sealed hash in
 * different namespaces.
 */
class BaselineStore(
    private val read: () -> String?,
    private val write: (String) -> Unit,
    private val seal: suspend (String) -> String?,
) {

    /**
     * Loaded once at construction; later changes to the file are not seen by this instance.
     */
    private val baseline: Map<String, String> = loadBaseline()

    // Keys shaped like a seal's output are sealed entries; the rest predate sealing.
    private var trusted: Map<String, String> =
        baseline.filterKeys { key -> HASH_PATTERN.matches(key) }
    private var unverified: Map<String, String> =
        baseline.filterKeys { key -> !HASH_PATTERN.matches(key) }

    /**
     * Is this the bytes we certified for that name?
     *
     * The name is sealed before it is compared, because the comparison is against a
     * sealed key and a plain name has no chance of matching one.
     */
    suspend fun verifyEntry(name: String, hash: String): Boolean {
        // Runs first so a plain entry is moved into the sealed half before the lookup, rather than
        // after it.
        flushPending()
        val sealedName = seal(NAME_PREFIX + name)
        if (sealedName == null || sealedName !in trusted) {
            // No sealed entry for this name: answer from the entries stored before sealing.
            return unverified[name] == hash
        }
        val trustedHash = trusted[sealedName]
        // A hash that does not seal never matches, even when a sealed entry for the name exists.
        val sealedHash = seal(HASH_PREFIX + hash) ?: return false
        return trustedHash == sealedHash
    }

    /**
     * Record what was written under [name].
     *
     * Both halves are sealed before anything is written; if either does not seal,
     * nothing is recorded.
     */
    suspend fun recordEntry(name: String, hash: String) {
        flushPending()
        val sealedName = seal(NAME_PREFIX + name) ?: return
        val sealedHash = seal(HASH_PREFIX + hash) ?: return
        // Writing is skipped when the sealed hash is already stored, so repeat records of the same
        // bytes cost no save.
        if (trusted[sealedName] != sealedHash) {
            trusted = trusted + (sealedName to sealedHash)
            writeBaselineOrLog()
        }
    }

    /**
     * Seals the entries stored before sealing and moves them into the sealed half.
     *
     * If any name or hash does not seal, nothing is changed.
     */
    private suspend fun flushPending() {
        if (unverified.isEmpty()) return

        val sealedPending = ArrayList<Pair<String, String>>(unverified.size)
        for ((name, hash) in unverified) {
            // Returning here leaves the plain entries in place, so a store that cannot seal keeps
            // answering from them on every call.
            val sealedName = seal(NAME_PREFIX + name) ?: return
            val sealedHash = seal(HASH_PREFIX + hash) ?: return
            sealedPending += sealedName to sealedHash
        }

        // toMap keeps the last pair for a repeated sealed name, so two plain names that seal alike
        // collapse into one entry.
        val sealed = sealedPending.toMap()

        // An entry already in the sealed half wins over one sealed from before.
        trusted = sealed.filterKeys { it !in trusted } + trusted
        // Cleared before the save, so the file no longer holds the plain entries once the write
        // succeeds.
        unverified = emptyMap()
        writeBaselineOrLog()

        artifactLogger.i {
            "deliverable baseline: ${sealedPending.size} entries from before sealing sealed"
        }
    }

    /**
     * Saves both halves. A failure to save is logged, not thrown.
     */
    private fun writeBaselineOrLog() {
        try {
            // Both halves are saved together, so plain entries left after a failed flush survive
            // the rewrite.
            val everything = trusted + unverified
            write(Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), everything))
        } catch (e: Exception) {
            artifactLogger.w {
                "deliverable baseline not saved (${e::class.simpleName}): the next " +
                    "sync keeps this file as an edit"
            }
        }
    }

    private fun loadBaseline(): Map<String, String> = try {
        val raw = read()?.takeIf(String::isNotBlank)
        (raw
            ?.let { Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), it) }
            ?: emptyMap())
            // Drop values that are not 64 lowercase hex characters.
            .filterValues { HASH_PATTERN.matches(it) }
    } catch (e: Exception) {
        artifactLogger.w {
            "deliverable baseline unreadable (${e::class.simpleName}): every " +
                "differing local copy is kept"
        }
        // An unreadable file is treated as empty, so no entry verifies until new ones are
        // recorded.
        emptyMap()
    }

    private companion object {
        const val NAME_PREFIX = "name:"
        const val HASH_PREFIX = "sha256:"

        /** 64 lowercase hex characters. */
        val HASH_PATTERN = Regex("[0-9a-f]{64}")
    }
}
