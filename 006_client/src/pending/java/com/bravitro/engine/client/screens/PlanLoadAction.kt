/*
 * Loads the all-files ready state by delegating to the held chat.
 */
package com.bravitro.engine.client.screens

internal class PlanLoadAction(
    private val chat: PlanArtifactChat,
) {
    suspend operator fun invoke(): AllFilesUiState.Ready = chat.loadChatsOf()
}
