/*
 * Holds a text's content with its modification time in epoch milliseconds.
 */
package com.bravitro.engine.client.storage

data class StoredTextFile(
    val content: String,
    val modifiedAtEpochMs: Long,
)
