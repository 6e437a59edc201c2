/*
 * Asks the session's file storage to create the project folder and returns its nullable result.
 */
package com.bravitro.engine.client.screens

internal class StorageQueryLambda(private val session: ProjectSession) :
        suspend () -> String? {
    override suspend fun invoke(): String? =
        session.fileStorage().createDirectory(session.projectFolderName())
}
