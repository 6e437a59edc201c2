/*
 * Groups one scanned folder's project id, title, dir, optional chat and inChats flag.
 */
package com.bravitro.engine.client.screens

private data class ScannedFolder(
    val projectId: String,
    val title: String,
    val dir: String,
    val chat: AllFilesChat?,
    val inChats: Boolean,
)
