package com.bravitro.engine.client.mirror

/**
 * Size in bytes and modification time in seconds of a file.
 */
data class FileStat(val sizeBytes: Long, val mtimeSeconds: Long)
