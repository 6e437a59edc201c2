/*
 * Forwards a project files refresh to the session and returns whatever that call returns.
 */
package com.bravitro.engine.client.screens

internal class RefreshFilesRef2(private val receiver: ChatSessionComponent) {
    fun refreshFiles() = receiver.refreshProjectFiles()
}
