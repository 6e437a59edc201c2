package com.bravitro.engine.api.git

/**
 * The size and mtime of one file on disk.
 *
 * @property sizeBytes the file's size in bytes
 * @property mtimeSeconds the file's last-modified time in epoch seconds
 */
public data class FileStat(val sizeBytes: Long, val mtimeSeconds: Long)
