/*
 * Schedules and runs end-of-session cleanup for a ProjectSession. scheduleIdleCompaction keeps one
 * delayed job per session through idleJob and setIdleJob, and when that job fires on a complete or
 * failed session it calls windDownSession without the finished callback. windDownSession waits for
 * artifact sync, sends session.compact over JSON-RPC, falls back to session.reclaim on a
 * PermissionDeniedException, and turns the result into a banner. All work runs in session.scope,
 * and the account id read at the start is compared again before each request so that a switched
 * account cancels the run.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.session.SessionCompactResult
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.privacy.PermissionDeniedException
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Cancels any pending idle timer and starts a new one: after 900000 ms the session is compacted
 * if it has completed or failed by then.
 */
public fun scheduleIdleCompaction(session: ProjectSession) {
    // Cancelling the previous job before storing the new one stops repeated calls from stacking
    // timers, so each call restarts the full 15-minute wait.
    session.idleJob()?.cancel()
    session.setIdleJob(session.scope.launch {
        delay(900_000L.milliseconds)
        // State is read only when the delay ends, so a session still running at that moment is
        // left alone and no new timer is started.
        if (session.state.value.isComplete || session.state.value.isFailed) {
            session.getLogger().i { "session ${session.getSessionId()} idle ${900_000L}ms after completion — compacting" }
            // Idle compaction passes false, so the session's finished callback never runs from
            // this path.
            windDownSession(session, runOnDone = false)
        }
    })
}

/**
 * Re-arms idle compaction only when a timer is already running — never itself opens one.
 */
public fun scheduleIdleCompactionIfActive(session: ProjectSession) {
    // A missing, completed or cancelled job makes this a no-op, so activity can refresh an
    // existing timer without creating one for sessions that never scheduled it.
    if (session.idleJob()?.isActive == true) scheduleIdleCompaction(session)
}

/**
 * Runs bookkeeping for a finishing session in the background.
 *
 * Compacts the session, falling back to a reclaim without skill extraction when AI permission is
 * absent, then shows the number of saved skills or hides the banner. When [runOnDone] is set, the
 * session's finished callback runs afterwards.
 */
public fun windDownSession(session: ProjectSession, runOnDone: Boolean) {
    session.scope.launch {
        // Remember the account this wind-down runs under; work stops once it changes.
        val runAccountId = session.getAccountStore().currentAccountId()

        val artifactSync = session.chat.launchArtifactSync()

        // The second account check comes after this wait so that a switch during sync is caught.
        // It sits outside the try, so its CancellationException ends the coroutine instead of
        // being logged.
        artifactSync.await()
        if (session.getAccountStore().currentAccountId() != runAccountId) {
            throw CancellationException("Account changed before wind-down")
        }
        try {
            val params: JsonObject = buildJsonObject {
                put("session_id", session.getSessionId())
            }

            val result: SessionCompactResult = try {
                val transport = session.getAccountStore()
                val method = "session.compact"
                // Each request gets a random non-negative id with the prefix "rpc-".
                val request = ClientJsonRpcRequest(
                    method = method, params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                )
                val httpResponse = dispatchWithRetry(transport, method, request, false)
                // The boot header is stored before checkResponse, so it is recorded even when that
                // check throws.
                transport.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, transport, method)
                val element = withContext(io, BodyJsonReader(httpResponse))
                val response = EngineJson.json()
                    .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                // A JSON-RPC error first calls onSessionChanged if it maps to ERR_UNAUTHORIZED. It
                // then throws an ApiException carrying the raw error.data element and reports it
                // through reportRefusal. The inner catch does not match this exception, so the
                // outer catch logs it.
                response.error?.let { body ->
                    if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        transport.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                    val errorData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code, null, body.code,
                        describeError(code, body.message, null, method, errorData),
                        serverMessage = body.message, data = errorData,
                    ).also { reportRefusal(it, transport) }
                }
                // Decoding into SessionCompactResult runs on the io context.
                withContext(io, SessionCompactDecoder(response))
            } catch (e: PermissionDeniedException) {
                // Without AI permission the session is reclaimed instead of compacted.
                coroutineContext.ensureActive()
                // The account is checked again because the failed compact request took time. This
                // CancellationException is rethrown by the first outer catch.
                if (session.getAccountStore().currentAccountId() != runAccountId) {
                    throw CancellationException("Account changed before reclamation")
                }
                session.getLogger()
                    .i { "session ${session.getSessionId()}: AI permission absent; reclaiming without skill extraction" }
                val transport = session.getAccountStore()
                val method = "session.reclaim"
                val request = ClientJsonRpcRequest(
                    method = method, params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                )
                // Errors from reclaim, including another PermissionDeniedException, are not
                // handled here and reach the outer catch, where they are logged.
                val httpResponse = dispatchWithRetry(transport, method, request, true)
                transport.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, transport, method)
                val element = withContext(io, BodyJsonReader(httpResponse))
                val response = EngineJson.json()
                    .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                response.error?.let { body ->
                    if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        transport.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                    val errorData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code, null, body.code,
                        describeError(code, body.message, null, method, errorData),
                        serverMessage = body.message, data = errorData,
                    ).also { reportRefusal(it, transport) }
                }
                // The fallback decoder yields the same SessionCompactResult type, so the banner
                // logic below handles both paths alike.
                withContext(io, SessionCompactBackupDecoder(response))
            }
            // For example, skillsSaved = 3 shows the count banner, while 0 or a negative value
            // hides the banner.
            if (result.skillsSaved > 0) {
                session.emit(BannerText.WithCount(UiText.SKILLS_SAVED_COUNT, result.skillsSaved))
            } else {
                session.hideBanner()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is not treated as a non-fatal failure by the
            // general catch.
            throw e
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Wind-down is best effort; failures are only logged.
            session.getLogger().w("session wind-down failed (non-fatal): ${e.message}")
        }
        // The callback runs after success or after a logged failure, but not after cancellation.
        // ensureActive also skips it if the scope was cancelled in the meantime.
        if (runOnDone) {
            coroutineContext.ensureActive()
            session.finishedCallback().invoke()
        }
    }
}
