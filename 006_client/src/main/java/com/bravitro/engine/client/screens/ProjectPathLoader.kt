/*
 * Reads the project path that storage holds for the session's workspace id, which may be null.
 */
package com.bravitro.engine.client.screens

internal class ProjectPathLoader(private val session: ChatViewModel) {
    suspend fun loadProjectPath(): String? = session.storage.projectPath(session.workspaceId)
}
