package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

/**
 * One file row, tagged with its owning project and, when there is one, the chat it
 * belongs to. [inChats] tells whether the file is referenced from chats.
 */
@Serializable
data class AllFilesEntry(
    val name: String,
    val path: String,
    val absolutePath: String,
    val sizeBytes: Long?,
    val projectId: String,
    val projectTitle: String,
    val chat: AllFilesChat? = null,
    val inChats: Boolean = false,
)
