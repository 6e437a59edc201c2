package com.bravitro.engine.client.screens

/**
 * A copy of a local file: its text content, the SHA-256 of that content and
 * the file's modification time in epoch milliseconds.
 */
data class LocalArtifactCopy(
    val content: String,
    val sha256: String,
    val modifiedAtEpochMs: Long,
)
