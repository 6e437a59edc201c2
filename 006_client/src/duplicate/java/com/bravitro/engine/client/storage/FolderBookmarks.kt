package com.bravitro.engine.client.storage

import co.touchlab.kermit.Logger

import com.russhwolf.settings.Settings

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.path

import kotlin.io.encoding.Base64

/**
 * Binds picked folders through the platform binder and persists FileKit bookmark
 * data for them in settings under the `folder.bookmark.` prefix, keyed by path,
 * so a folder can be resolved again later.
 */
object FolderBookmarks {
    private const val FOLDER_PREFIX = "folder.bookmark."
    private val settings: Settings by lazy { Settings() }
    private val log = Logger.withTag("BoundFolders")
    @JvmField
    var version: Int = 0

    /**
     * Bind [file] through the platform binder AND persist a bookmark blob.
     * Returns `true` when the platform actually bound; `false` when binding was refused.
     * The bookmark is persisted regardless, and can later be resolved via [loadFolder].
     */
    suspend fun bindFolder(file: PlatformFile): Boolean {
        // A refusal is only logged; the bookmark step still runs and the result is returned
        // unchanged.
        val bound = FolderBinder.bind(file)
            .also { if (!it) log.e { "platform refused to bind ${file.path}" } }
        // A bookmark failure is logged, not thrown. In that case nothing is written, and any older
        // entry for this path stays.
        val bytes = runCatching { getBookmarkBytes(file) }
            .onFailure { log.e(it) { "FileKit bookmark failed for ${file.path}" } }
            .getOrNull()
        // Settings holds strings, so the bytes are Base64-encoded. loadFolder must be given this
        // same path as its key.
        bytes?.let { settings.putString("$FOLDER_PREFIX${file.path}", Base64.encode(it)) }
        return bound
    }

    /**
     * Resolve a previously bound folder back to a [PlatformFile], or null when no
     * bookmark is stored or it cannot be decoded. See [fromBookmarkBytes].
     */
    fun loadFolder(key: String): PlatformFile? {
        val encoded = settings.getStringOrNull("$FOLDER_PREFIX$key") ?: return null
        // Bad Base64 or an unresolvable bookmark yields null, and the stored entry is not removed.
        val blob = runCatching { Base64.decode(encoded) }.getOrNull() ?: return null
        return runCatching { fromBookmarkBytes(blob) }.getOrNull()
    }

    /**
     * Is [key] currently bound? Delegates to [FolderBinder.isBound].
     */
    fun hasBookmark(key: String): Boolean = FolderBinder.isBound(key)
}
