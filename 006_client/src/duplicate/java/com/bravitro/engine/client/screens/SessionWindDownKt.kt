/*
 * Compacts a chat session once it has sat idle after finishing, and winds it down on demand. A
 * restartable timer, kept in the session's `syncJob`, waits out the idle period and then calls
 * `windDown`. `windDown` waits for the snapshot sync, then sends `session.compact` or falls back
 * to `session.reclaim`, posts or clears a notice, and can run the follow-up send. Both RPCs go
 * through `callRpc`, which posts with retry, records the boot id, turns an error envelope into an
 * `ApiException` and decodes a `SessionCompactResult`. The account id is captured first and
 * checked again after each suspension, so work begun for one account never finishes under another.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.sharpshooterJson
import com.bravitro.engine.api.session.SessionCompactResult
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.privacy.AiPermissionNotGrantedException
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.notice2.Alert
import io.ktor.client.statement.HttpResponse
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/** Idle timeout (ms) after which a completed session is compacted. */
private const val IDLE_COMPACT_TIMEOUT: Long = 15 * 60 * 1000L

/**
 * Arms or restarts the idle-compaction timer for `session`. When the timer fires
 * after [IDLE_COMPACT_TIMEOUT] and the session is complete or failed, a wind-down
 * runs without the follow-up callback; otherwise the timer does nothing.
 */
internal fun scheduleIdleCompaction(session: ChatSessionComponent) {
    // Cancelling the previous job first keeps at most one timer per session; each call pushes the
    // deadline out again.
    session.syncJob?.cancel()
    session.syncJob =
        session.scope.launch {
            // 15 * 60 * 1000 gives 900000 ms, that is 15 minutes.
            delay(IDLE_COMPACT_TIMEOUT.milliseconds)
            // The state is read when the timer fires, not when it was armed, so a session that
            // became complete meanwhile still gets compacted.
            val state = session.mutableState.value
            if (state.isComplete || state.isFailed) {
                session.logger.i { "session ${session.sessionName} idle ${IDLE_COMPACT_TIMEOUT}ms after completion — compacting" }
                windDown(session, false)
            }
        }
}

/**
 * Restarts the idle-compaction timer, but only while it is still running.
 */
internal fun scheduleCompactionIfActive(session: ChatSessionComponent) {
    // A null job, or one that already fired or was cancelled, is left alone, so this never arms a
    // fresh timer.
    if (session.syncJob?.isActive == true) {
        scheduleIdleCompaction(session)
    }
}

/**
 * Waits for the pending snapshot sync, then compacts the session via
 * `session.compact`. If AI permission is missing, the session is reclaimed via
 * `session.reclaim` instead. Either step is aborted when the signed-in account
 * changed in between. Failures of the RPC steps are logged and otherwise ignored.
 * When [reclaim] is set, the session's follow-up callback runs afterwards.
 */
internal fun windDown(session: ChatSessionComponent, reclaim: Boolean) {
    session.scope.launch {
        // This is captured before any suspension, so an account switch during the sync wait can be
        // detected.
        val accountId = session.client.accountId
        SessionSnapshotSource.startAutoSync(session).await()
        if (session.client.accountId != accountId) {
            // Throwing cancellation inside `launch` ends the coroutine quietly, so neither RPC nor
            // `onSend` runs.
            throw CancellationException("Account changed before wind-down")
        }
        try {
            val params = buildJsonObject { put("session_id", session.sessionName) }
            val result =
                try {
                    // Compaction is tried first; only the permission exception switches to
                    // reclamation, and any other failure falls through to the outer handler.
                    compactSession(session, params)
                } catch (denied: AiPermissionNotGrantedException) {
                    reclaimSession(session, accountId, params)
                }
            // For example, 3 saved skills post a count notice for 3; 0 clears the session's
            // notifications.
            if (result.skillsSaved > 0) {
                session.postSuccess(Alert.CountNotice(UiString.SKILLS_SAVED_COUNT, result.skillsSaved))
            } else {
                session.clearNotifications()
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so it is not logged as a wind-down failure and stops the
            // follow-up below.
            throw error
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            session.logger.w("session wind-down failed (non-fatal): ${error.message}")
        }

        // This runs after an RPC failure too, since that failure was only logged.
        if (reclaim) {
            // A cancelled scope stops here, before the send.
            currentCoroutineContext().ensureActive()
            session.onSend()
        }
    }
}

private suspend fun compactSession(
    session: ChatSessionComponent,
    params: JsonObject,
): SessionCompactResult {
    return callRpc(session.client, "session.compact", params, requireAi = false)
}

private suspend fun reclaimSession(
    session: ChatSessionComponent,
    accountId: String?,
    params: JsonObject,
): SessionCompactResult {
    // The compaction call suspended, so cancellation and the account are checked again before a
    // second RPC.
    currentCoroutineContext().ensureActive()
    if (session.client.accountId != accountId) {
        throw CancellationException("Account changed before reclamation")
    }
    session.logger.i {
        "session ${session.sessionName}: AI permission absent; reclaiming without skill extraction"
    }
    return callRpc(session.client, "session.reclaim", params, requireAi = true)
}

/**
 * Sends one JSON-RPC call, records the engine boot id from the response headers,
 * throws an [ApiException] for an error envelope and decodes the result.
 */
private suspend fun callRpc(
    client: AccountStateStore,
    method: String,
    params: JsonObject,
    requireAi: Boolean,
): SessionCompactResult {
    // The bounds give a non-negative id, such as "rpc-42".
    val id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}"
    val request =
        ClientJsonRpcRequest(
            method = method,
            params = params,
            id = id,
        )
    val response: HttpResponse = dispatchWithRetry(client, method, request, requireAi)
    // The boot id is set from every response, before the status check, and becomes null when the
    // header is absent.
    client.bootId = response.headers["X-Sharpshooter-Boot"]
    checkResponse(response, client, method)
    val element =
        withContext(defaultDispatcher) {
            BodyJsonReader(response)(this)
        }
    val rpcResponse = sharpshooterJson.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
    rpcResponse.error?.let { envelope ->
        val code = ErrorCode.findByCodeOrRpcCode(envelope.errorCode, envelope.code)
        // An unauthorized error runs the client's auth-state handling before the exception is
        // thrown.
        if (code == ErrorCode.ERR_UNAUTHORIZED) {
            client.onSessionChanged()
        }
        // The error details come from the raw JSON at `error.data`; if the body or `error` is not
        // an object, they are null.
        val details = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
        throw ApiException(
            code,
            null,
            envelope.code,
            describeError(code, envelope.message, null, method, data = details),
            serverMessage = envelope.message,
            data = details,
        ).also { reportRefusal(it, client) }
    }
    return withContext(defaultDispatcher) {
        // A missing result is passed on as JSON null for decoding.
        decodeResult(rpcResponse.result ?: JsonNull)
    }
}

private fun decodeResult(element: JsonElement): SessionCompactResult = sharpshooterJson.decodeFromJsonElement<SessionCompactResult>(element)
