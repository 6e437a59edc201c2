/*
 * Works out whether a chat send that the server never confirmed actually ran, did not run, or
 * cannot be told from the server's record. reconcile polls in a loop. Each pass asks
 * workflow.status whether a run is live, and once the send is past a grace period it replays the
 * chat's event record after the send's cursor, testing each event with matchesSend. Passes repeat
 * every few seconds until one gives an answer or a fixed polling window runs out. Small helpers
 * make send ids, tag a JSON object with a boot id, and sort errors into unconfirmed or transient.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ApiSession
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.NetLogs
import com.bravitro.engine.client.net.ReplayItem.ReplayComplete
import com.bravitro.engine.client.net.ReplayItem.ReplayEvent
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.RpcException2
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.core.state.StateKeys
import com.bravitro.engine.client.platform.io
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Clock
import kotlin.time.TimeSource
import kotlin.uuid.Uuid

object MessageIdGenerator {
    const val MAX_SEND_AGE_MS = 300000L
    /**
     * The grace period is measured from the send's wall-clock sentAtMs. The other limits are
     * monotonic durations: 180 s of polling, 4 s between passes and 10 s per replay.
     */
    private const val SEND_GRACE_MS = 60000L
    private const val UNREADABLE_AFTER_MS = 180000L
    private const val RECHECK_DELAY_MS = 4000L
    private const val RUN_CHECK_TIMEOUT_MS = 10000L

    /**
     * Each call returns a fresh random UUID in string form.
     */
    fun newSendId(): String = Uuid.random().toString()

    /**
     * Returns obj itself when sendBoot is null. Otherwise it returns a copy with send_boot set,
     * and map plus replaces any send_boot already there.
     */
    fun withSendBoot(obj: JsonObject, sendBoot: String?): JsonObject {
        if (sendBoot == null) return obj
        return JsonObject(obj + ("send_boot" to JsonPrimitive(sendBoot)))
    }

    fun isUnconfirmedError(e: Throwable) = e is ApiException && e.errorCode == ErrorCode.ERR_SEND_UNCONFIRMED

    /**
     * The first matching branch wins. Cancellation, RpcException2 and a declined AI permission are
     * never transient, an ApiException is transient only when it is a server error, and any other
     * throwable counts as transient.
     */
    fun isTransient(e: Throwable): Boolean = when (e) {
        is CancellationException -> false
        is RpcException2 -> false
        is AiPermissionDeclinedException -> false
        is ApiException -> e.isServerError
        else -> true
    }

    // Whether an event from the chat's record shows that the unconfirmed send was taken up.
    fun matchesSend(send: UnconfirmedSend, event: SessionEvent): Boolean = when {
        // A note send matches only a user_note_added note event whose text equals the shown text,
        // with both sides trimmed.
        send.note ->
            isNoteEvent(event) && event.reason == "user_note_added" &&
                event.text?.trim() == send.shown.trim()
        // A queued workflow counts as this send only when the send carries afterEventId.
        event.type == SessionEventType.WORKFLOW_QUEUED -> send.afterEventId != null
        event.type != SessionEventType.WORKFLOW_PHASE_CHANGED -> false
        // Without afterEventId, only a change into the StateKeys.Phase phase with the same trimmed
        // command text matches. With it, any change into a non-final phase matches, and a null
        // phase never does.
        send.afterEventId == null ->
            event.workflowPhase == StateKeys.Phase.key() &&
                CommandParser.commandText(event)?.trim() == send.shown.trim()
        else -> event.workflowPhase?.let { !StateKeys.isFinalPhase(it) } ?: false
    }

    suspend fun reconcile(
        client: AccountStateStore,
        sessionId: String,
        send: UnconfirmedSend,
        alreadyRan: () -> Boolean = { false },
    ): RunOutcome {
        // This monotonic mark bounds the whole loop and is unaffected by wall-clock changes,
        // unlike the grace check on sentAtMs.
        val started = TimeSource.Monotonic.markNow()
        while (true) {
            if (alreadyRan()) return RunOutcome.RAN
            // Notes skip the status call and count as not live, so only the replay can settle
            // them.
            val live = if (send.note) {
                false
            } else {
                fetchRunLive(client, sessionId)
            }
            // A null from fetchRunLive means status could not be read. It neither returns nor
            // starts a replay, so the loop waits for the next pass.
            if (live == true) return RunOutcome.RAN
            // For example, a send from 50 s ago gets no replay yet. From 60 s on, every pass
            // replays, and a null result keeps the loop polling.
            if (live == false && Clock.System.now().toEpochMilliseconds() - send.sentAtMs >= SEND_GRACE_MS) {
                resolveSendState(client, sessionId, send)?.let { return it }
            }
            val elapsed = started.elapsedNow().inWholeMilliseconds
            // With 4 s waits plus call time, this allows about 45 passes at most.
            if (elapsed >= UNREADABLE_AFTER_MS) {
                Logger.withTag("SendReconciliation").w {
                    "session=${sessionId.take(8)} server record unreadable for " +
                        "${UNREADABLE_AFTER_MS / 1000}s; the words go back to the composer"
                }
                return RunOutcome.UNREADABLE
            }
            delay(RECHECK_DELAY_MS)
        }
    }

    // Replays the chat's record after the send; null when the record gives no answer.
    private suspend fun resolveSendState(
        client: AccountStateStore,
        sessionId: String,
        send: UnconfirmedSend,
    ): RunOutcome? {
        // subscribeRan is set by the callback handed to replay. sentAnotherChange counts the
        // events seen before the item that stops the replay.
        var subscribeRan = false
        var sentAnotherChange = 0
        val matched = try {
            withTimeoutOrNull(RUN_CHECK_TIMEOUT_MS) {
                val tail = ApiSession().apply { setCursor(send.afterEventId) }
                // first stops at the first matching event or at ReplayComplete. Each non-matching
                // ReplayEvent before that adds one, and short-circuiting keeps the also block from
                // running for ReplayComplete.
                val hit = NetLogs.replay(client, sessionId, { subscribeRan = true }, tail).first { item ->
                    item is ReplayComplete || (item is ReplayEvent && matchesSend(send, item.event))
                        .also { hit ->
                            if (item is ReplayEvent && !hit) sentAnotherChange++
                        }
                }
                // This is true for a matching event and false when the replay completed without
                // one. A 10 s timeout leaves matched null.
                hit is ReplayEvent
            }
        } catch (_: NoSuchElementException) {
            // The flow ended with neither a match nor ReplayComplete. If the subscribe callback
            // never ran, the record counts as unreadable; otherwise there is no answer.
            if (!subscribeRan) return RunOutcome.UNREADABLE
            return null
        }
        // Null sends the caller back to polling.
        if (subscribeRan || matched == null) return null
        if (!matched && sentAnotherChange > 0) {
            Logger.withTag("SendReconciliation").w {
                "session=${sessionId.take(8)} no run of the send in the chat's record, " +
                    "and $sentAnotherChange other event(s) after the tap: not sent again"
            }
        }
        // For example, a replay that completes after 0 events gives NOT_RAN, and one that
        // completes after 3 unrelated events gives UNREADABLE.
        return when {
            matched -> RunOutcome.RAN
            sentAnotherChange == 0 -> RunOutcome.NOT_RAN
            else -> RunOutcome.UNREADABLE
        }
    }

    private suspend fun fetchRunLive(client: AccountStateStore, sessionId: String): Boolean? {
        return try {
            val params = buildJsonObject { put("session_id", sessionId) }
            val request = ClientJsonRpcRequest(
                method = "workflow.status",
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val response = dispatchWithRetry(client, "workflow.status", request, true)
            // The boot id header is stored before checkResponse, so it is kept even when that
            // check throws.
            client.setBootId(response.headers["X-Sharpshooter-Boot"])
            checkResponse(response, client, "workflow.status")
            // The body is parsed once to a tree, so error.data can be read raw below before the
            // tree is decoded into the typed response.
            val bodyString = withContext(io) {
                EngineJson.json().parseToJsonElement(response.bodyAsText())
            }
            val rpc = EngineJson.json().decodeFromJsonElement(
                ClientJsonRpcResponse.serializer(), bodyString
            )
            val rpcError = rpc.error
            if (rpcError != null) {
                if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val resolvedCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
                // This is null when the body is not an object or has no error.data.
                val errorData = ((bodyString as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val ex = ApiException(
                    errorCode = resolvedCode,
                    rpcCode = rpcError.code,
                    message = describeError(resolvedCode, rpcError.message, null, "workflow.status", errorData),
                    serverMessage = rpcError.message,
                    data = errorData,
                )
                reportRefusal(ex, client)
                // The generic catch below takes this exception, so the caller gets null.
                throw ex
            }
            val result = withContext(io) {
                EngineJson.json().decodeFromJsonElement(
                    WorkflowRpcStatusResponse.serializer(), rpc.result ?: JsonNull
                )
            }
            result.runIsLive
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
}
