/*
 * Keeps a string draft in key-value settings by Base64-encoding its UTF-8 bytes and splitting the
 * text into chunks of up to 4,096 characters, each under a key tagged with a random generation.
 * The main key holds "generation:count" metadata. getDraft reads that metadata to rebuild the
 * chunks. saveDraft writes the new chunks, then the metadata, then deletes the chunks of the
 * version that was replaced.
 */
package com.bravitro.engine.client.screens

import com.russhwolf.settings.Settings
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.random.Random

@OptIn(ExperimentalEncodingApi::class)
class DraftStore(private val settings: Settings, private val key: String) {
    fun getDraft(): String {
        // No metadata counts as no draft and returns an empty string. A missing chunk or bytes
        // that are not valid UTF-8 throw instead.
        val version = loadVersion() ?: return ""
        return Base64.decode((0 until version.count).joinToString(separator = "") { index ->
            settings.getStringOrNull(chunkKey(version, index))
                ?: error("Draft chunk is missing")
        }).decodeToString(throwOnInvalidSequence = true)
    }

    fun saveDraft(draft: String) {
        val oldVersion = loadVersion()
        if (draft.isEmpty()) {
            settings.remove(key)
        } else {
            val chunks = Base64.encode(draft.encodeToByteArray()).chunked(CHUNK_SIZE)
            require(chunks.size <= MAX_CHUNKS) { "Draft exceeds device storage limit" }
            // An unsigned 64-bit value in lowercase hex has 1 to 16 digits, so it always matches
            // the pattern that loadVersion checks.
            val generation = Random.nextLong().toULong().toString(16)
            val version = Version(generation, chunks.size)
            chunks.forEachIndexed { index, chunk -> settings.putString(chunkKey(version, index), chunk) }
            // The metadata is written only after all chunks. If a chunk write fails, the metadata
            // still names the old generation, whose chunks are still there.
            settings.putString(key, "$generation:${chunks.size}")
        }
        // For an empty draft this step and the removal of the main key clear everything.
        oldVersion?.let { old -> repeat(old.count) { settings.remove(chunkKey(old, it)) } }
    }

    private fun loadVersion(): Version? {
        val parts = (settings.getStringOrNull(key) ?: return null).split(':')
        require(parts.size == 2 && parts[0].matches(Regex("[0-9a-f]{1,16}"))) { "Invalid draft metadata" }
        val count = parts[1].toInt()
        require(count in 1..MAX_CHUNKS) { "Invalid draft chunk count" }
        return Version(parts[0], count)
    }

    private fun chunkKey(version: Version, index: Int) = "$key.${version.generation}.$index"

    private data class Version(val generation: String, val count: Int)

    private companion object {
        const val CHUNK_SIZE = 4_096
        const val MAX_CHUNKS = 4_096
    }
}
