package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.StreamCursor
import com.bravitro.engine.client.net.StreamItem
import com.bravitro.engine.client.net.streamEvents
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.core.state.RunStateLabel
import com.bravitro.engine.core.state.WorkflowState
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.put
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal

// Resolve a send the server gave no definite disposition for against what the
// server actually did, and gate the automatic retry on it: the chat's workflow
// status is polled, and once the send is old enough its trace is searched for
// in the chat's event stream. Past [GIVE_UP_MS] the server record counts as
// unreadable and the words go back to the composer.

/** Statuses that mean the server has the workflow and will act on the send. */
private val ACTIVE_STATUSES = setOf(
    WorkflowStatus.PENDING, WorkflowStatus.RUNNING, WorkflowStatus.SUSPENDED
)

/** How old a send must be, by the phone's clock, before its trace is searched
 *  for in the chat's record. */
private const val SEND_WAIT_MS = 60_000L
/** Past this the server record is unreadable and the words return to the
 *  composer. */
private const val GIVE_UP_MS = 180_000L
/** Pause between two status polls. */
private const val POLL_INTERVAL_MS = 4_000L

/** Bound on one walk of the chat's event stream. */
private const val PROBE_TIMEOUT_MS = 10_000L

/** Does [event] show the tracked send on the server? A note matches its echo
 *  with the same text; otherwise a queued run after a known event, the run's
 *  start carrying the same command text, or a non-terminal phase after a known
 *  event. */
fun matchesSentEvent(send: UnconfirmedSend, event: SessionEvent): Boolean = when {
    send.note -> event.isUserNoteEvent &&
        event.reason == "user_note_added" &&
        event.text?.trim() == send.shown.trim()
    // A queued run only counts when the send has a known predecessor event, because the stream
    // walk then resumes right after that event.
    event.type == SessionEventType.WORKFLOW_QUEUED -> send.afterEventId != null
    event.type == SessionEventType.WORKFLOW_PHASE_CHANGED -> when {
        // With no known predecessor the walk has no anchor, so only a run start carrying the same
        // command text is accepted.
        send.afterEventId == null ->
            event.workflowPhase == RunStateLabel.NewRun.wire &&
                CommandParser.commandText(event)?.trim() == send.shown.trim()
        else -> event.workflowPhase?.let { !WorkflowState.isTerminalState(it) } == true
    }
    else -> false
}

/** Whether a failed attempt may be retried automatically: never after a
 *  cancellation, an expired session or a declined request; after an API error
 *  only when it is a server error. */
fun isRetryable(e: Throwable): Boolean = when (e) {
    is kotlin.coroutines.cancellation.CancellationException,
    is com.bravitro.engine.client.net.SessionExpiredException,
    is com.bravitro.engine.client.privacy.AiPermissionDeclinedException -> false
    is ApiException -> e.isServerError
    else -> true
}

/** True when [reconcileSend] finds that the server ran the tracked send. */
internal suspend fun isSendRecorded(
    client: AccountStateStore,
    sessionId: String,
    send: UnconfirmedSend,
    cancelled: () -> Boolean = { false },
): Boolean = reconcileSend(client, sessionId, send, cancelled) == RunOutcome.RAN

/** The server's verdict on a tracked send, polled until [GIVE_UP_MS] has
 *  passed; [cancelled] ends the wait early as RAN. UNREADABLE means the give-up
 *  point was reached without an answer. */
internal suspend fun reconcileSend(
    client: AccountStateStore,
    sessionId: String,
    send: UnconfirmedSend,
    cancelled: () -> Boolean = { false },
): RunOutcome {
    val age = kotlin.time.TimeSource.Monotonic.markNow()
    while (true) {
        // A cancelled wait reports RAN so the caller never retries a send whose outcome was
        // abandoned.
        if (cancelled()) return RunOutcome.RAN
        // Notes are never checked against the workflow status, so their active value stays false
        // and only the event-stream search can resolve them.
        val active = if (send.note) false else isWorkflowActive(client, sessionId)
        when {
            active == true -> return RunOutcome.RAN
            // With no active run, the stream is searched only after the send is SEND_WAIT_MS old
            // by the phone's clock, e.g. a send stamped 30s ago keeps polling for another 30s.
            active == false &&
                Clock.System.now().toEpochMilliseconds() - send.sentAtMs >= SEND_WAIT_MS ->
                resolveSendOutcome(client, sessionId, send)?.let { return it }
            // active == null, or the send is younger than SEND_WAIT_MS:
            // sleep and try again.
        }
        // The give-up clock is monotonic and starts when reconciliation begins, not at the send,
        // so a send already 60s old still gets the full GIVE_UP_MS of polling.
        if (age.elapsedNow().inWholeMilliseconds >= GIVE_UP_MS) {
            Logger.withTag("SendReconciliation").w {
                "session=${sessionId.take(8)} server record unreadable for " +
                    "${GIVE_UP_MS / 1000}s; the words go back to the composer"
            }
            return RunOutcome.UNREADABLE
        }
        // At POLL_INTERVAL_MS of 4s, a 180s window allows about 45 status reads.
        delay(POLL_INTERVAL_MS)
    }
}

/** A fresh random id. */
fun randomUuid(): String = Uuid.random().toString()

/** Adds the boot the send was judged on to its params as send_boot, when one
 *  is known. */
fun withSendBoot(payload: kotlinx.serialization.json.JsonObject, boot: String?): kotlinx.serialization.json.JsonObject =
    if (boot == null) payload else kotlinx.serialization.json.JsonObject(
        payload + ("send_boot" to kotlinx.serialization.json.JsonPrimitive(boot))
    )

/** Adds the caller token a repeated send carries (caller_token), when there is one. */
fun withCallerToken(payload: kotlinx.serialization.json.JsonObject, token: String?): kotlinx.serialization.json.JsonObject =
    if (token == null) payload else kotlinx.serialization.json.JsonObject(
        payload + ("caller_token" to kotlinx.serialization.json.JsonPrimitive(token))
    )

/** True when the request never left this device: no connection to the daemon could be made. */
fun neverLeft(e: Throwable): Boolean =
    e is java.net.ConnectException || e is java.net.UnknownHostException || e is java.net.NoRouteToHostException

/** True when a sent request's answer was lost: the server could not confirm it, or the connection failed after it left. */
fun isAnswerLost(e: Throwable): Boolean = isUnconfirmedSend(e) || (e is java.io.IOException && !neverLeft(e))

/** True when a failure is the server's ERR_SEND_UNCONFIRMED refusal. */
fun isUnconfirmedSend(e: Throwable): Boolean =
    e is ApiException && e.errorCode == ErrorCode.ERR_SEND_UNCONFIRMED

/** Reads the chat's workflow status from the server: true when a run is
 *  pending, running, suspended or queued, false when not, null when the read
 *  could not be answered. */
private suspend fun isWorkflowActive(client: AccountStateStore, sessionId: String): Boolean? =
    try {
        val statusParams = kotlinx.serialization.json.buildJsonObject { put("session_id", sessionId) }
        val statusReq = com.bravitro.engine.client.net.ClientJsonRpcRequest(
            method = "workflow.status",
            params = statusParams,
            id = "rpc-" + kotlin.random.Random.nextLong(0, Long.MAX_VALUE),
        )
        val http = dispatchWithRetry(
            client, "workflow.status", statusReq, canRefresh = true
        )
        // The boot header is recorded before the response is checked, so an error response still
        // updates it.
        client.setBootId(http.headers["X-Sharpshooter-Boot"])
        checkResponse(http, client, "workflow.status", sendsCurrentState = false)
        val body = kotlinx.coroutines.withContext(
            defaultDispatcher,
            BodyJsonReader(http),
        )
        val env = EngineJson.json.decodeFromJsonElement(
            com.bravitro.engine.client.net.ClientJsonRpcResponse.serializer(), body
        )
        // An RPC error body is turned into an ApiException and thrown, which the catch below then
        // turns into null.
        val statusBody: com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse = env.error?.let { err ->
            if (com.bravitro.engine.api.error.ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) ==
                com.bravitro.engine.api.error.ErrorCode.ERR_UNAUTHORIZED
            ) client.onSessionChanged()
            val code = com.bravitro.engine.api.error.ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            val errObj = (body as? kotlinx.serialization.json.JsonObject)
                ?.get("error") as? kotlinx.serialization.json.JsonObject
            val errData = errObj?.get("data")
            val okHttp = com.bravitro.engine.client.net.ApiException(
                errorCode = code,
                rpcCode = err.code,
                httpStatus = null,
                message = describeError(
                    code, err.message, null, "workflow.status", errData
                ),
                serverMessage = err.message,
                data = errData,
            )
            reportRefusal(okHttp, client, resync = false)
            throw okHttp
        } ?: kotlinx.coroutines.withContext(defaultDispatcher) {
            val json = EngineJson.json
            json.decodeFromJsonElement(
                com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse.serializer(),
                env.result ?: kotlinx.serialization.json.JsonNull,
            )
        }
        // A queue position counts as active even when the status itself is not pending, running or
        // suspended.
        statusBody.status in ACTIVE_STATUSES || statusBody.queuePosition != null
    } catch (ce: kotlin.coroutines.cancellation.CancellationException) {
        // Cancellation is rethrown so the enclosing coroutine still stops; every other failure
        // becomes the inconclusive null.
        throw ce
    } catch (_: Exception) {
        // Unanswerable (auth, transport): inconclusive.
        null
    }

/** Probe-level verdict for a tracked send from the chat's event stream after
 *  it: a run of it on the server, a confirmed nothing (no other event after
 *  the tap), or no answer (null). */
private suspend fun resolveSendOutcome(
    client: AccountStateStore,
    sessionId: String,
    send: UnconfirmedSend,
): RunOutcome? {
    var matched = false
    // The closure passed to first counts the other events it sees here; a null left in it is read
    // as zero.
    val others = AtomicReference<Int?>(0)
    val verdict = try {
        kotlinx.coroutines.withTimeoutOrNull(PROBE_TIMEOUT_MS) {
            val cursor = StreamCursor().apply { resumeAfter(send.afterEventId) }
            // The callback sets matched when the stream reports the send itself; any match then
            // makes this probe answer null.
            streamEvents(client, sessionId, { matched = true }, cursor)
                .first(DiFClosure(send, others)) is StreamItem.Event
        }
    } catch (_: NoSuchElementException) {
        // If the stream ends with no element satisfying the predicate, the result is UNREADABLE
        // unless a match was seen, in which case it is null.
        return if (matched) null else RunOutcome.UNREADABLE
    }
    // A timeout yields a null verdict, which means no answer, and the outer loop polls again.
    if (matched || verdict == null) return null
    val otherCount = others.get() ?: 0
    // No run was found but other events followed the tap, so the outcome cannot be told apart from
    // a lost send, and the send is not repeated.
    if (verdict == false && otherCount > 0) {
        Logger.withTag("SendReconciliation").w {
            "session=${sessionId.take(8)} no run of the send in the chat's record, " +
                "and $otherCount other event(s) after the tap: not sent again"
        }
    }
    return when {
        verdict == true -> RunOutcome.RAN
        // NOT_RAN is returned only when nothing at all followed the tap, which is the one case
        // where another send cannot duplicate a run.
        otherCount == 0 -> RunOutcome.NOT_RAN
        else -> RunOutcome.UNREADABLE
    }
}
