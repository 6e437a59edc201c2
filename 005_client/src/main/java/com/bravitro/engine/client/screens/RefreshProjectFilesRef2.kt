/*
 * Adapts the session's project file refresh to a no-argument function.
 */
package com.bravitro.engine.client.screens

internal class RefreshProjectFilesRef2(private val session: ProjectSession) : () -> Unit {
    override fun invoke() {
        session.refreshProjectFiles()
    }
}
