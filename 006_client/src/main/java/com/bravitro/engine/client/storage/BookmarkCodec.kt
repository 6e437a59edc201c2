@file:JvmName("BookmarkCodec")

package com.bravitro.engine.client.storage

import io.github.vinceglb.filekit.BookmarkData
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.bookmarkData
import io.github.vinceglb.filekit.fromBookmarkData

/** Serialize [file] to bookmark bytes through FileKit's `bookmarkData`. */
suspend fun getBookmarkBytes(file: PlatformFile): ByteArray = file.bookmarkData().bytes

/**
 * Resolve a [PlatformFile] from bookmark [bytes] obtained earlier from [getBookmarkBytes]
 * (FileKit's `PlatformFile.fromBookmarkData`). Throws if the bytes cannot be resolved.
 */
fun fromBookmarkBytes(bytes: ByteArray): PlatformFile = PlatformFile.fromBookmarkData(BookmarkData(bytes))
