package com.bravitro.engine.client.storage

import io.github.vinceglb.filekit.PlatformFile
import java.io.File

/**
 * Bind-time platform-access verification. No extra step is needed here, so
 * access is always reported as granted.
 */
suspend fun verifyBookmarkAccess(folder: PlatformFile): Boolean = true

/** True if [path] is a directory the app can write to. */
fun isDirectoryWritable(path: String): Boolean {
  // A missing path or a plain file fails isDirectory, so both count as not writable.
  val file = File(path)
  return file.isDirectory && file.canWrite()
}
