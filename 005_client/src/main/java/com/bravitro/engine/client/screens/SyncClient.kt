package com.bravitro.engine.client.screens

import com.bravitro.engine.client.notice.messageOf
import com.bravitro.engine.client.strings.UiText
import kotlin.coroutines.cancellation.CancellationException

/**
 * Puts the chat's project folder on the session's mirror before its run goes on: the bound folder
 * is seeded to the mirror ([com.bravitro.engine.client.mirror.MirrorClient.seedMirror]); a chat with
 * no bound folder has nothing to send. False when the seed fails (told with a notice unless [quiet]).
 */
internal object SyncClient {
    suspend fun ensureProjectFolder(session: ProjectSession, label: String, quiet: Boolean): Boolean {
        val folder = session.getProjectPath() ?: return true
        return try {
            val report = session.getMirrorClient().seedMirror(session.getSessionId(), folder)
            session.getLogger().i { "$label: the project folder is on the mirror ($report)" }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            session.getLogger().w(e) { "$label: the project folder could not be put on the mirror" }
            if (!quiet) session.emit(messageOf(UiText.PROJECT_FOLDER_NOT_READY))
            false
        }
    }
}
