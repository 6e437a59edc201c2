/*
 * Pairs an optional existing project with a pending name, folder path and message.
 */
package com.bravitro.engine.client.screens

data class DuplicateProjectPrompt(
    val existingProjectId: String?,
    val existingName: String?,
    val pendingName: String,
    val pendingFolderPath: String,
    val message: String,
)
