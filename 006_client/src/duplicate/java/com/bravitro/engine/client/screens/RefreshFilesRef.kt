/*
 * Wraps a chat session component so that its project-file refresh can be invoked.
 */
package com.bravitro.engine.client.screens

internal class RefreshFilesRef(private val receiver: ChatSessionComponent) {
    fun callRefreshProjectFiles() = receiver.refreshProjectFiles()
}
