package com.bravitro.engine.client.mirror

/** A file's SHA-256 digest paired with its size in bytes. */
public data class HashedFile(val sha256: String, val sizeBytes: Long)
