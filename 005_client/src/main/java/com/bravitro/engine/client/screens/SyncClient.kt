package com.bravitro.engine.client.screens

import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.notice.messageOf
import com.bravitro.engine.client.strings.UiText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Puts the chat's project folder on the session's mirror before its run goes on: the mirror is brought in line with
 * the bound folder ([com.bravitro.engine.client.mirror.MirrorClient.syncMirror]: the files changed here go up; a mirror
 * not READY is purged and seeded whole); a chat with no bound folder has nothing to send. False when the sync fails
 * (told with a notice unless [quiet]).
 */
internal object SyncClient {
    suspend fun ensureProjectFolder(session: ProjectSession, label: String, quiet: Boolean): Boolean {
        val folder = session.getProjectPath() ?: return true
        return try {
            val purge: suspend (String) -> Unit = {
                callRpc<JsonElement>(session.getAccountStore(), Actions.MIRROR_PURGE, buildJsonObject { put("session_id", session.getSessionId()) })
            }
            val report = session.getMirrorClient().syncMirror(session.getSessionId(), folder, purge, {}, null)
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
