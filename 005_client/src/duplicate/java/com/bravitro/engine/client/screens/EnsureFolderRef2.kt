/*
 * Exposes the session's local project folder setup as a suspend function.
 */
package com.bravitro.engine.client.screens

internal class EnsureFolderRef2(private val session: ProjectSession) : suspend () -> String {
    override suspend fun invoke(): String = session.ensureLocalProjectFolder()
}
