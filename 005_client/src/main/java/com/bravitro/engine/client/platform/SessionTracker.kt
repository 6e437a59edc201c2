/*
 * Tracks a single workflow session and polls its status over JSON-RPC, showing a notification when
 * the workflow needs input, asks a question, completes or fails. startSession replaces the tracked
 * session, and endSession clears it only for the same token object. pollStatus sends
 * workflow.status and turns an RPC error into a reported ApiException. It then maps the decoded
 * status to a message and submits each message once per workflow phase. A completed or failed
 * workflow drops the session, so later polls return true without sending a request.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText

import io.ktor.client.statement.HttpResponse

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import kotlin.random.Random

object SessionTracker {
    /**
     * The token is compared by identity in endSession, so only a caller holding that exact object
     * can end this session.
     */
    private class Session(val client: AccountStateStore, val sessionId: String, val title: String?, val token: Any)

    private var currentSession: Session? = null
    /**
     * Holds "message:phase" keys already notified for the current session id.
     */
    private val notifiedKeys = mutableSetOf<String>()
    private val notifier = DefaultStrings

    @JvmField
    var pollCount: Int = 0

    fun hasSession(): Boolean = currentSession != null

    fun startSession(client: AccountStateStore, sessionId: String, title: String?, token: Any) {
        // Re-registering the same session id keeps its keys, so notifications already shown are
        // not repeated.
        if (currentSession?.sessionId != sessionId) {
            notifiedKeys.clear()
        }
        currentSession = Session(client, sessionId, title, token)
    }

    fun endSession(token: Any) {
        if (currentSession?.token === token) {
            currentSession = null
        }
    }

    /**
     * Returns true when there is nothing to poll or the status was handled, and false when the
     * request fails or the status calls for no notification.
     */
    suspend fun pollStatus(): Boolean {
        val session = currentSession ?: return true
        val sink = feedbackSinkIfEnabled() ?: return true

        val status: WorkflowRpcStatusResponse = try {
            val client = session.client
            val method = "workflow.status"
            val request = ClientJsonRpcRequest(
                method = method,
                params = buildJsonObject { put("session_id", session.sessionId) },
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse: HttpResponse = dispatchWithRetry(client, method, request, true)
            // The boot id is stored before checkResponse runs, so it is recorded whatever the
            // response check decides.
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val body: JsonElement = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
            val envelope = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            val error = envelope.error
            if (error != null) {
                // An unauthorized error calls onSessionChanged before the exception is built and
                // reported.
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // The error data comes from the raw body, so any field that the envelope type does
                // not model still reaches the exception.
                val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    code,
                    null,
                    error.code,
                    describeError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                reportRefusal(exception, client)
                throw exception
            }
            withContext(defaultDispatcher) {
                EngineJson.json().decodeFromJsonElement(
                    WorkflowRpcStatusResponse.serializer(),
                    envelope.result ?: JsonNull,
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, while any other failure makes
            // the poll return false.
            throw e
        } catch (e: Throwable) {
            return false
        }
        // A poll for a session that was replaced while it ran reports nothing.
        if (currentSession !== session) return true

        val message = when {
            // Order decides: a suspended workflow with pending questions asks a question, and
            // suspension is checked before terminal status, so a suspended COMPLETE status yields
            // NOTIFY_INPUT_NEEDED.
            status.suspended && status.pendingQuestions.isNotEmpty() -> UiText.NOTIFY_QUESTION
            status.suspended -> UiText.NOTIFY_INPUT_NEEDED
            status.status == WorkflowStatus.COMPLETE -> UiText.NOTIFY_READY
            status.status == WorkflowStatus.FAILED -> UiText.NOTIFY_STOPPED
            else -> return false
        }

        if (message == UiText.NOTIFY_READY || message == UiText.NOTIFY_STOPPED) {
            // Terminal states stop tracking, so the next poll returns true at once.
            currentSession = null
        }

        // Notify only once per message and workflow phase.
        val key = "${message.name}:${status.currentPhase ?: ""}"
        if (notifiedKeys.add(key)) {
            sink.submit(
                notificationId = "sharpshooter.session.${session.sessionId}",
                title = session.title ?: notifier.get(UiText.CHAT),
                body = notifier.get(message),
            )
        }
        return true
    }
}
