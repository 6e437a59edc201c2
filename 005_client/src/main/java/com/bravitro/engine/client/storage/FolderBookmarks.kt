package com.bravitro.engine.client.storage

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import io.github.vinceglb.filekit.BookmarkData
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.bookmarkData
import io.github.vinceglb.filekit.fromBookmarkData
import io.github.vinceglb.filekit.path
import kotlin.io.encoding.Base64

/**
 * Persists FileKit bookmarks for bound folders so they can be restored later.
 */
object FolderBookmarks {
  /**
   * Keys are this prefix plus the folder's path, so binding the same path again overwrites its
   * earlier bookmark.
   */
  private const val BOOKMARK_PREFIX = "folder.bookmark."

  private val settings: Settings by lazy { Settings() }

  private val LOG = Logger.withTag("BoundFolders")

  @JvmField
  var bindCount: Int = 0

  /**
   * Verifies platform access for [folder] and stores its FileKit bookmark,
   * Base64-encoded, keyed by the folder's path. Returns whether access was
   * verified; the bookmark is stored either way when FileKit can create it.
   */
  suspend fun bindFolder(folder: PlatformFile): Boolean {
    // Access is checked before the bookmark is written, but a refusal is only logged; storing
    // still goes ahead.
    val accessVerified = verifyBookmarkAccess(folder)
    if (!accessVerified) {
      LOG.e { "platform refused to bind ${folder.path}" }
    }
    // A bookmark failure is logged and skipped rather than thrown, so the result reflects access
    // alone.
    runCatching { folder.bookmarkData() }
      .onFailure { LOG.e(it) { "FileKit bookmark failed for ${folder.path}" } }
      .getOrNull()
      ?.let { bookmarkData ->
        settings.putString(
          key = BOOKMARK_PREFIX + folder.path,
          value = Base64.Default.encode(bookmarkData.bytes),
        )
      }
    return accessVerified
  }

  /** Whether [path] is currently a writable directory. */
  fun canWriteFolder(path: String): Boolean = isDirectoryWritable(path)

  /**
   * Resolves the folder previously bound at [path] from its stored bookmark, or
   * null if none is stored or it can't be decoded or resolved.
   */
  fun restoreFolder(path: String): PlatformFile? {
    // Each step returns null instead of throwing: a missing key, bad Base64, or a bookmark that no
    // longer resolves.
    val encoded = settings.getStringOrNull(BOOKMARK_PREFIX + path) ?: return null
    val bytes = runCatching { Base64.Default.decode(encoded) }.getOrNull() ?: return null
    return runCatching { PlatformFile.fromBookmarkData(BookmarkData(bytes)) }.getOrNull()
  }
}
