/*
 * Holds one folder's project id, title, directory and optional chat, compared by value.
 */
package com.bravitro.engine.client.screens

internal data class ScannedFolder(
    val projectId: String,
    val title: String,
    val dir: String,
    val chat: AllFilesChat?,
    val inChats: Boolean,
)
