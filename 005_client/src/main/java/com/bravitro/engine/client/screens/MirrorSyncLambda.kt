/*
 * Passes key and items, plus the sink's session id, to its song mirror.
 */
package com.bravitro.engine.client.screens

internal class MirrorSyncLambda(private val sink: SongAudioManager) : suspend (String, List<String>) -> Unit {

    override suspend fun invoke(key: String, items: List<String>) {
        sink.songMirror.fetchFiles(sink.sessionId, key, items)
    }
}
