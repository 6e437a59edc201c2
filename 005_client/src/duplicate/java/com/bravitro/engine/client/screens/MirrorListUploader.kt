/*
 * Forwards a key and its list of values to component.mirror.fetchFiles, together with the
 * component's sessionId.
 */
package com.bravitro.engine.client.screens

internal class MirrorListUploader(private val component: ImageGenerationComponent) :
    suspend (String, List<String>) -> Unit {

    override suspend fun invoke(key: String, values: List<String>) {
        component.mirror.fetchFiles(component.sessionId, key, values)
    }
}
