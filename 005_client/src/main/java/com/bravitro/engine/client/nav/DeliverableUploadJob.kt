/*
 * Saves text data as a project file under deliverables/<sessionId>/ in the given project.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.storage.ProjectStorage

class DeliverableUploadJob(
    private val storage: ProjectStorage,
    private val projectId: String,
    private val sessionId: String,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(path: String, data: String) {
        // Directories in the path are dropped. For example, "out/report.md" is saved as
        // deliverables/<sessionId>/report.md, and a path with no slash is used whole.
        val name = path.substringAfterLast('/')
        storage.saveFile(projectId, "deliverables/$sessionId/$name", data)
    }
}
