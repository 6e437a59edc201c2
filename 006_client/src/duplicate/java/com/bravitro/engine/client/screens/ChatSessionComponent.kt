/*
 * Small helpers that run suspend work for ChatSessionComponent and report back through it.
 * GuardedReconnectCoroutine runs a reconnect block, then clears notifications and refreshes the
 * file list, turning any failure into a logged error and a PROJECT_FOLDER_NOT_READY message. The
 * three decoders turn a JSON-RPC result into a typed response. ChatReopenCoroutine reopens the
 * chat by itself when the coordinator is reachable and opening has failed. The remaining classes
 * forward single calls to the owner.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.MediaJob
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.session.SessionResumeResponse
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.ConnectivityProbe
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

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

/*
 * Waits once on the server for an image or audio generation job in a chat session. It turns the
 * JSON-RPC reply into the finished artifact list, a null for "not ready", or a thrown
 * ApiException. Posting with retry, quota handling and error reporting all go through RpcCalls.
 * The server's boot header is stored on the client before the body is read.
 */
class ChatSessionComponent {
    /** Polls for media artifacts ONE time with a bounded server-side
     *  timeout. Returns `null` if the operation is still running or the
     *  job belongs to another operation; throws [ApiException] when the
     *  server reports an error. Returns the snapshot's artifact list on
     *  Complete. */
    private val waitForArtifacts: suspend (SessionEventType, String) -> List<MediaArtifact>? =
        { eventType, operationId ->
            val params = buildJsonObject {
                // The server uses both ids to find the job, and the same operationId is checked
                // against the returned job below.
                put("session_id", sessionName)
                put("operation_id", operationId)
            }
            val client = this.client
            val method = if (eventType == SessionEventType.IMAGE_GENERATION) {
                "image.wait"
            } else {
                "audio.wait"
            }
            val req = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val resp = dispatchWithRetry(client, method, req, canRefresh = true)
            client.setBootId(resp.headers["X-Sharpshooter-Boot"])
            checkResponse(resp, client, method)
            val element = withContext(io) {
                // The body is parsed into a raw JSON element first, so the error's data field can
                // still be read after decoding into the typed response.
                EngineJson.json().parseToJsonElement(resp.bodyAsText())
            }
            val parsed = EngineJson.json()
                .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            val err = parsed.error
            if (err != null) {
                // Auth-state handling runs here, before the exception is thrown, so it happens
                // even if the caller catches the exception.
                if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) client.handleAuthStateChange()
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                // This is null when the error member is not an object or has no data field.
                val details = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val ex = ApiException(
                    code = code,
                    httpStatus = null,
                    rawCode = err.code,
                    message = describeError(code, err.message, null, method, details),
                    rpcMessage = err.message,
                    details = details,
                )
                // Every server error goes to reportRpcError before it reaches the caller.
                reportRefusal(ex, client)
                throw ex
            }
            val job: MediaJob? = if (eventType == SessionEventType.IMAGE_GENERATION) {
                withContext(io) {
                    EngineJson.json().decodeFromJsonElement(ImageGenerationStatus.serializer(), parsed.result ?: JsonNull)
                }.job
            } else {
                withContext(io) {
                    EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), parsed.result ?: JsonNull)
                }.job
            }
            if (job != null && job.operationId == operationId && job.state == MediaGenerationState.COMPLETE) {
                job.artifacts
            } else {
                null
            }
        }

    /**
     * This only delegates to refreshFileList and returns whatever it returns.
     */
    private fun refreshProjectFiles() = refreshFileList()
}
