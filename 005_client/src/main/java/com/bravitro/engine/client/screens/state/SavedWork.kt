package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.screens.AllFilesEntry
import kotlinx.serialization.Serializable

/**
 * The user's saved work, serialized as a single object. Every field has a
 * default: a field left at its default may be omitted when encoded, and a
 * missing field decodes to its default.
 *
 * [accountScopedFiles] marks a save whose file selections are account-scoped.
 */
@Serializable
data class SavedWork(
    val version: Int = 1,
    val chats: SavedChats? = null,
    val files: List<AllFilesEntry>? = null,
    val documents: List<SavedDocument> = emptyList(),
    val accountScopedFiles: Boolean = false,
)
