package com.bravitro.engine.client.screens

/** Passes a mirror sync request for [keyPath] and [names] to the mirror of [ImageGenerationController]. */
internal class MirrorSyncHandler(private val controller: ImageGenerationController) {
    /**
     * Uses the controller's workspace; keyPath and names pass through unchanged.
     */
    suspend fun run(keyPath: String, names: List<String>) {
        controller.mirror.fetchFiles(controller.sessionId, keyPath, names)
    }
}
