/*
 * Small helpers that run suspend work for ChatSessionComponent and report back through it.
 * GuardedReconnectCoroutine runs a reconnect block, then clears notifications and refreshes the
 * file list, turning any failure into a logged error and a PROJECT_FOLDER_NOT_READY message. The
 * three decoders turn a JSON-RPC result into a typed response. ChatReopenCoroutine reopens the
 * chat by itself when the coordinator is reachable and opening has failed. The remaining classes
 * forward single calls to the owner.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.session.SessionResumeResponse
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.platform.ConnectivityProbe
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement
import java.util.concurrent.CancellationException

internal class GuardedReconnectCoroutine(
    private val block: suspend () -> Unit,
    private val owner: ChatSessionComponent
) {
    /**
     * The follow-up calls run only if block finished without throwing, so a failed reconnect never
     * refreshes the file list; the first failure from either stage ends the method.
     */
    suspend fun runSuspend() {
        try {
            block()
        } catch (e: Exception) {
            handleFailure(e)
            return
        }
        try {
            owner.clearNotifications()
            owner.refreshFileList()
        } catch (e: Exception) {
            handleFailure(e)
            return
        }
    }

    /**
     * Cancellation is rethrown so the coroutine can still be cancelled; every other exception is
     * logged and shown as the folder-not-ready message.
     */
    private fun handleFailure(x:Exception) {
        if (x is CancellationException) {
            throw x
        } else {
            owner.logger.e(x) { "project folder could not be reconnected" }
            owner.reportMessage(UiString.PROJECT_FOLDER_NOT_READY)
            return
        }
    }
}

/**
 * A result that does not match the target type makes decodeFromJsonElement throw, and these
 * decoders do not catch it.
 */
class WorkflowStatusDecoder(private val response: ClientJsonRpcResponse) {
    fun runSuspend(): WorkflowRpcStatusResponse {
        val json = EngineJson.json()
        // A missing result is decoded as JSON null
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement<WorkflowRpcStatusResponse>(element)
    }
}

class SessionArtifactsDecoder(private val response: ClientJsonRpcResponse) {
    fun runSuspend(): SessionArtifactsResponse {
        val json = EngineJson.json()
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement<SessionArtifactsResponse>(element)
    }
}

class SessionResumeDecoder(private val response: ClientJsonRpcResponse) {
    fun runSuspend():SessionResumeResponse {
        val json = EngineJson.json()
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement<SessionResumeResponse>(element)
    }
}

private class ChatReopenCoroutine(
    private val timeoutMs: Long,
    private val owner: ChatSessionComponent
) {
    suspend fun runSuspend() {
        // The probe result only chooses the "network" or "timer" label in the log line; it does
        // not decide whether the reopen happens.
        val networkTrigger = ConnectivityProbe.check(timeoutMs)
        // Both checks must pass: a reachable coordinator alone does nothing unless opening is
        // FAILED.
        if (owner.coordinator.isReachable() && owner.mutableState.value.opening == LoadingStatus.FAILED) {
            owner.logger.i { "reopening chat by itself: attempt=${owner.attemptCount()} trigger=${if (networkTrigger) "network" else "timer"}" }
            // reopening is set and the old error cleared before reconcile runs, so state shows the
            // retry in progress.
            owner.mutableState.update {
                it.copy(
                    reopening = true,
                    errorMessage = null
                )
            }
            owner.reconcile(true, true)
        }
    }
}

private class ReconnectFolderCoroutine(private val owner:ChatSessionComponent) {

    private fun markFolderNotReady(q:ChatSessionComponent) {
        q.reportMessage(UiString.PROJECT_FOLDER_NOT_READY)
    }

    private class ReconnectFolderReference(private val owner:ChatSessionComponent) {
        fun reconnectFolder(s:String) {
            owner.onReconnectFolder(s)
        }
    }
    /**
     * pickFolder gets a reference bound to owner.onReconnectFolder and a lambda that reports the
     * folder as not ready.
     */
    suspend fun runSuspend() {
        pickFolder(ReconnectFolderReference(owner)::reconnectFolder) {
            markFolderNotReady(owner)
        }
    }
}

private class UseDefaultFolderReference(private val owner:ChatSessionComponent) {

    fun useDefaultFolder() {
        owner.onUseDefaultFolder()
    }
}
private class EnsureFolderReference(private val owner:ChatSessionComponent) {
    suspend fun ensureLocalProjectFolder():String = owner.ensureLocalProjectFolder()
}
private class StoredFolderLookupCoroutine(private val owner:ChatSessionComponent) {
    /**
     * Yields whatever storage holds for this workspaceId, or null.
     */
    suspend fun runSuspend():String? = owner.storage.load(owner.workspaceId)
}
private class ConnectionCheckCoroutine(private val owner:ChatSessionComponent) {
    /**
     * Returns the result of owner.loadStoredDraft.
     */
    suspend fun runSuspend(): Boolean = owner.loadStoredDraft()
}
