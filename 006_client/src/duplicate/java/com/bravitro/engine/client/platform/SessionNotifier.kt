/*
 * Keeps at most one tracked session and turns its live workflow status into deduplicated
 * notifications. startSession replaces the tracked session, and endSession clears it only for the
 * owner that set it. checkStatus calls fetchStatus, maps the result to a notification string, and
 * posts only keys of state and phase not already in reportedStates. fetchStatus sends one
 * authenticated JSON-RPC workflow.status call, records the boot header, and turns an error payload
 * into a thrown ApiException.
 */
package com.bravitro.engine.client.platform

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.random.Random

/**
 * Tracks the session currently worth watching and posts a notification when
 * that session reaches a notable state (waiting on a question or input,
 * complete, or failed).
 *
 * One shared, app-lifetime instance. [startSession]/[endSession] just track
 * ownership; [checkStatus] is the notify trigger — it fetches live status for
 * the tracked session and notifies only on a state and phase not yet reported,
 * so no state is reported twice.
 */
object SessionNotifier {

    /**
     * Null means nothing is tracked; checkStatus then returns true without polling.
     */
    private var session: Session? = null
    /**
     * Holds "STATE:phase" keys. For example, NOTIFY_INPUT_NEEDED in phase "draft" and then in
     * phase "review" both notify, but a repeat of either does not.
     */
    private val reportedStates = mutableSetOf<String>()
    private val notifyMessages = DefaultStrings

    fun startSession(client: AccountStateStore, sessionId: String, label: String?, owner: Any) {
        // A different session starting begins a fresh transition set, so a new
        // run only notifies once per ITS own states (not against a prior run's
        // stale entries).
        if (session?.sessionId != sessionId) reportedStates.clear()
        // Restarting the same id keeps its reported keys but replaces the owner, so the earlier
        // owner's endSession no longer clears it.
        session = Session(client, sessionId, label, owner)
    }

    fun endSession(owner: Any) {
        // Compares by identity, so an equal but different owner object is ignored.
        if (session?.owner === owner) session = null
    }

    fun hasSession(): Boolean = session != null

    /**
     * Fetches live status for the tracked session and posts a notification if it
     * has entered a notable state not yet reported. Returns false when the status
     * poll fails or the session is in no notable state, true otherwise (also when
     * there is no tracked session or no notifier). Stops tracking on a terminal
     * state (COMPLETE/FAILED) — nothing more to watch for.
     *
     * Guarded by `runCatching`: one failed status poll must NOT stop awareness
     * for the rest of a long run, so the tracked session is kept and the next
     * check tries again.
     */
    suspend fun checkStatus(): Boolean {
        val current = session ?: return true
        val notifier = feedbackSinkIfEnabled() ?: return true
        // Any exception from fetchStatus, including the ApiException it throws, becomes a false
        // result here, and the tracked session stays.
        val result = runCatching { fetchStatus(current) }.getOrNull() ?: return false
        // A poll for a session that was replaced while it ran reports nothing.
        if (session !== current) return true

        // The branch order matters: suspension is tested before status, so a suspended run with
        // pending questions always reports NOTIFY_QUESTION.
        val state = when {
            result.suspended && result.pendingQuestions.isNotEmpty() -> UiString.NOTIFY_QUESTION
            result.suspended -> UiString.NOTIFY_INPUT_NEEDED
            result.status == WorkflowStatus.COMPLETE -> UiString.NOTIFY_READY
            result.status == WorkflowStatus.FAILED -> UiString.NOTIFY_STOPPED
            else -> return false
        }
        // Terminal states end awareness of this session entirely.
        if (state == UiString.NOTIFY_READY || state == UiString.NOTIFY_STOPPED) session = null
        // A null phase gives a key such as "NOTIFY_READY:".
        val phase = result.currentPhase ?: ""
        // The notification id depends only on the session id, so later notices for one session
        // reuse it.
        if (reportedStates.add("${state.name}:$phase")) {
            notifier.sendNotification(
                notificationId = "sharpshooter.session.${current.sessionId}",
                title = current.label ?: notifyMessages.resolve(UiString.CHAT),
                body = notifyMessages.resolve(state),
            )
        }
        // This is also reached when the notice was skipped as a duplicate.
        return true
    }

    /** One authenticated workflow.status request. */
    private suspend fun fetchStatus(current: Session): WorkflowRpcStatusResponse {
        val method = "workflow.status"
        val params = buildJsonObject { put("session_id", current.sessionId) }
        // The request id is "rpc-" plus a random non-negative long.
        val requestObj = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val http = dispatchWithRetry(current.client, method, requestObj, canRefresh = true)
        // The boot id is overwritten on every poll and becomes null when the header is absent.
        current.client.bootId = http.headers["X-Sharpshooter-Boot"]
        // The HTTP-level response is handled before the body is read.
        checkResponse(http, current.client, method, sendsCurrentState = false)

        val rawJson = withContext(io) {
            EngineJson.instance().decodeFromString(JsonElement.serializer(), http.bodyAsText())
        }
        val response = EngineJson.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), rawJson)
        response.error?.let { error ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // An unauthorized error updates the client's auth state before the exception is built.
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) current.client.handleAuthStateChange()
            // The error data is read from the raw JSON rather than from the decoded response.
            val errObj = (rawJson as? JsonObject)?.get("error") as? JsonObject
            val data = errObj?.get("data")
            val exception = ApiException(
                errorCode = errorCode,
                null,
                rpcCode = error.code,
                details = describeError(errorCode, error.message, null, method, data),
                message = error.message,
                data = data,
            )
            reportRefusal(exception, current.client, resync = false)
            // checkStatus catches this throw and returns false.
            throw exception
        }

        return withContext(io) {
            // A missing result is handed to the decoder as JsonNull.
            val resultElement = response.result ?: JsonNull
            EngineJson.instance().decodeFromJsonElement(WorkflowRpcStatusResponse.serializer(), resultElement)
        }
    }

    private class Session(
        val client: AccountStateStore,
        val sessionId: String,
        val label: String?,
        val owner: Any,
    )
}
