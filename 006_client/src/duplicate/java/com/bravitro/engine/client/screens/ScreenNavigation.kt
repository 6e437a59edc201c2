/*
 * Lets this device act as the verify executor for a chat session: registering with the daemon over
 * JSON-RPC, answering VERIFY_REQUEST events, and parking with a timed retry when no work can
 * start. A verify job runs in four steps in order: claim the job, pull the mirror into the project
 * directory, build, then post the result. The three RPCs follow the same pattern: call, store the
 * boot header on the client, check the response, read the body on the IO dispatcher, and turn a
 * JSON-RPC error into a reported and thrown ApiException. The functions share state on
 * `coordinator` (`lastQueryWire`, `activeJobs`, `tagIds`, `attempts`), plus `timerJob` and
 * `mutableState`, and the end of a park countdown calls `registerExecutor(force = true)`.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.executor.ExecutorClaimVerifyRequest
import com.bravitro.engine.api.executor.ExecutorClaimVerifyResponse
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.json.ApiJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.client.mirror.MirrorPullResult
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.call.body
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.encodeToJsonElement
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Registers this device as the verify executor for the current session's
 * project directory. The call is skipped when the same (session, dir)
 * fingerprint is already registered, unless [force] is set.
 */
internal fun ChatSessionComponent.registerExecutor(force: Boolean = false) {
    // A component that is not interactive returns before any check, log or network call.
    if (!isInteractive()) return
    val dir = storedDraft
    // When HTTP is disabled this returns without logging. Only an enabled client with no directory
    // logs the skip.
    if (!httpClient.enabled || dir == null) {
        if (httpClient.enabled) {
            logger.d { "executor: no project_path for '${folderName}' — not registering" }
        }
        return
    }
    // The fingerprint joins session and directory, so session "s1" with dir "/p" gives
    // "s1|/p|verify", and this is compared with the last successful registration.
    val query = "$sessionName|$dir|verify"
    // `force` bypasses the fingerprint, so the call from the park countdown always sends a new
    // registration even when nothing changed.
    if (!force && coordinator.lastQueryWire == query) {
        // Same (session, dir, verify) already registered.
        logger.d { "executor: registration fingerprint unchanged — skipping re-register" }
        return
    }
    // Registration runs asynchronously, so this function returns before the daemon answers.
    // Callers cannot rely on registration having finished.
    scope.launch {
        try {
            val toolchain = httpClient.loadVersion()
            val req = ClientJsonRpcRequest(
                method = "executor.register",
                params = buildJsonObject {
                    put("session_id", sessionName)
                    put("verify", true)
                    put("toolchain", toolchain)
                },
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
            )
            val httpResp = dispatchWithRetry(client, "executor.register", req, canRefresh = true)
            @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
            client.bootId = httpResp.headers["X-Sharpshooter-Boot"]
            checkResponse(
                httpResp,
                client,
                "executor.register",
            )
            val element: JsonElement = withContext(io) { httpResp.body() }
            val rpcResp = ApiJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            // A JSON-RPC error arrives in a body that `checkResponse` let through. It is rebuilt
            // as ApiException, reported, and thrown into the catch below, which only logs it.
            rpcResp.error?.let { err ->
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                // An unauthorized error clears the client session before the failure is reported.
                if (code == ErrorCode.ERR_UNAUTHORIZED) client.clearSession()
                // `data` is read from the raw JSON at error.data. It is null if that key is absent
                // or if either level is not an object.
                val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = ApiException(
                    code,
                    null,
                    err.code,
                    describeError(code, err.message, null, "executor.register", data),
                    message = err.message,
                    data = data,
                )
                reportRefusal(failure, client)
                throw failure
            }
            // The result is decoded and then discarded, and a missing result decodes from
            // JsonNull. Only the absence of an exception counts as success.
            withContext(io) {
                ApiJson.json.decodeFromJsonElement(JsonElement.serializer(), rpcResp.result ?: JsonNull)
            }
            // The fingerprint is stored only after success, so a failed attempt does not block the
            // next unforced call.
            coordinator.lastQueryWire = query
            logger.i { "executor registered for $sessionName (dir=$dir, force=$force)" }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that cancelling the scope stops the coroutine instead of
            // being logged as a registration failure.
            throw e
        } catch (e: Exception) {
            // Any other failure is only logged. No retry is scheduled from here.
            logger.w(e) { "executor.register failed (verify gate will suspend on the daemon)" }
        }
    }
}

/**
 * Handles a VERIFY_REQUEST event. Without a job the screen parks with a
 * retry countdown. With a job it claims the job, pulls the mirror, builds
 * the project and posts the result via `executor.verify_result`.
 */
@OptIn(ExperimentalUuidApi::class)
internal fun ChatSessionComponent.handleVerifyRequest(event: SessionEvent) {
    // A null job means the daemon is only asking this device to park, not to build.
    val job = event.verifyJob
    if (job == null) {
        logger.i { "VERIFY_REQUEST park signal: ${event.message}" }
        // When the event has no message, the localized waiting-for-device text is shown instead.
        mutableState.update {
            it.copy(
                message = event.message ?: strings.get(UiString.VERIFY_WAITING_FOR_DEVICE),
            )
        }
        parkAndRetry()
        return
    }
    val dir = storedDraft
    // This is the same precondition as registration. When it fails, the job is never claimed or
    // added to `activeJobs`, and only the park countdown runs.
    if (!httpClient.enabled || dir == null) {
        // Can't build here: log it and show the parked UI so the user has a retry button.
        logger.w {
            "VERIFY_REQUEST but cannot build (canVerify=${httpClient.enabled}, dir=$dir) — surfacing parked-with-retry UI"
        }
        parkAndRetry()
        return
    }
    // The job id is recorded as active before its coroutine exists.
    coordinator.activeJobs.add(job.jobId)
    // The coroutine starts lazily so it is in `tagIds` with its removal handler attached before
    // any of its code runs.
    val tag = scope.launch(start = CoroutineStart.LAZY) {
        // A new claim id is created for each request. It is sent with the claim and copied into
        // the posted result.
        val claimId = Uuid.random().toString()
        // Claim the job first; only a successful claim starts local work.
        val claimed = try {
            val c = client
            val req = ClientJsonRpcRequest(
                method = "executor.claim_verify",
                params = json.encodeToJsonElement(ExecutorClaimVerifyRequest(job.jobId, claimId)),
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
            )
            val httpResp = dispatchWithRetry(c, "executor.claim_verify", req, canRefresh = true)
            @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
            c.bootId = httpResp.headers["X-Sharpshooter-Boot"]
            // The claim uses the same response checks as registration. Any failure in this block
            // lands in the catch that shows the claim-failed message.
            checkResponse(httpResp, c, "executor.claim_verify")
            val element: JsonElement = withContext(io) { httpResp.body() }
            val rpcResp = ApiJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            rpcResp.error?.let { err ->
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                if (code == ErrorCode.ERR_UNAUTHORIZED) c.clearSession()
                val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = ApiException(
                    code,
                    null,
                    err.code,
                    describeError(code, err.message, null, "executor.claim_verify", data),
                    message = err.message,
                    data = data,
                )
                reportRefusal(failure, c)
                throw failure
            }
            withContext(io) {
                // The claim response is decoded, and its `claimed` flag becomes the value of the
                // whole try.
                ApiJson.json.decodeFromJsonElement(
                    ExecutorClaimVerifyResponse.serializer(),
                    rpcResp.result ?: JsonNull,
                )
            }.claimed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A network, RPC or decode error during the claim ends the coroutine without pulling
            // or building, and nothing is posted back.
            logger.w(e) { "executor: could not confirm live verify job ${job.jobId}; no local work started" }
            mutableState.update { it.copy(message = strings.get(UiString.VERIFY_CLAIM_FAILED)) }
            return@launch
        }
        // `claimed == false` means the daemon did not grant the job, so no work starts and nothing
        // is posted.
        if (!claimed) {
            logger.i {
                "executor: ignoring inactive or already claimed verify job ${job.jobId}; no local work started"
            }
            return@launch
        }
        logger.i { "executor: building job ${job.jobId} tasks=${job.tasks} in $dir" }
        // `result` is either the VerifyJobResult from `httpClient.verify` or a failure result
        // built from the exception in the catch.
        val result = try {
            // Bring the build dir in line with the mirror before compiling.
            when (val pull = mirror.pull(sessionName, dir)) {
                is MirrorPullResult.Pulled -> logger.i {
                    "executor: mirror pull for job ${job.jobId}: ${pull.downloaded} down, ${pull.deleted} deleted"
                }
                is MirrorPullResult.Unavailable -> {
                    // An Unavailable mirror gets exactly one more pull. Any result other than
                    // Pulled on that retry throws MirrorLostException, so the build never runs on
                    // a stale tree.
                    logger.w {
                        "executor: mirror ${pull.reason} on cloud session — retrying pull once (no reseed in verify path)"
                    }
                    val retry = mirror.pull(sessionName, dir)
                    if (retry !is MirrorPullResult.Pulled) {
                        throw MirrorLostException(
                            "mirror ${pull.reason} and not reconcilable ($retry) — refusing to verify without the implemented tree",
                        )
                    }
                    logger.i { "executor: retry pull: ${retry.downloaded} down, ${retry.deleted} deleted" }
                }
                is MirrorPullResult.Refused -> error(
                    "mirror pull refused: diff wanted ${pull.deletions} deletions of ${pull.localFiles} local files — mirror state suspect, not compiling",
                )
            }
            // The build runs only after a Pulled result. A Refused pull throws
            // IllegalStateException through `error()` before this line is reached.
            httpClient.verify(job, dir)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "executor build threw for job ${job.jobId}" }
            // The output prefix tells the failure kinds apart. A lost mirror gives "MIRROR_LOST:
            // …", while a refused pull gives "executor error: mirror pull refused: …".
            val output = if (e is MirrorLostException) {
                "MIRROR_LOST: ${e.message}"
            } else {
                "executor error: ${e.message}"
            }
            // Build exceptions become an unsuccessful result, so the daemon still receives an
            // answer for the claimed job.
            VerifyJobResult(job.jobId, false, output)
        }
        logger.i { "executor: job ${job.jobId} success=${result.success} (${result.output.length} chars)" }
        // A failure to post the result is only logged. The result is not kept or re-sent.
        try {
            val c = client
            // The result carries the claim id used for this job.
            val signedBack = result.copy(claimId = claimId)
            val req = ClientJsonRpcRequest(
                method = "executor.verify_result",
                params = json.encodeToJsonElement(signedBack),
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
            )
            // This call has the same error path as the claim, with "executor.verify_result" as the
            // method label.
            val httpResp = dispatchWithRetry(c, "executor.verify_result", req, canRefresh = true)
            @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
            c.bootId = httpResp.headers["X-Sharpshooter-Boot"]
            checkResponse(httpResp, c, "executor.verify_result")
            val element: JsonElement = withContext(io) { httpResp.body() }
            val rpcResp = ApiJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            rpcResp.error?.let { err ->
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                if (code == ErrorCode.ERR_UNAUTHORIZED) c.clearSession()
                val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = ApiException(
                    code,
                    null,
                    err.code,
                    describeError(code, err.message, null, "executor.verify_result", data),
                    message = err.message,
                    data = data,
                )
                reportRefusal(failure, c)
                throw failure
            }
            withContext(io) {
                ApiJson.json.decodeFromJsonElement(JsonElement.serializer(), rpcResp.result ?: JsonNull)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(e) { "executor: failed to POST verify_result for job ${job.jobId}" }
        }
    }
    // `tagIds` holds running verify coroutines. The completion handler removes the entry after
    // normal completion, an early return or cancellation.
    coordinator.tagIds.add(tag)
    tag.invokeOnCompletion { _ ->
        coordinator.tagIds.remove(tag)
    }
    // This start releases the lazy coroutine, now that its bookkeeping is in place.
    tag.start()
}

/**
 * Shows the parked state with a countdown of [retryCount] seconds, then
 * re-registers with force. After 3 automatic retries it stays parked and
 * waits for a manual retry.
 */
internal fun ChatSessionComponent.parkAndRetry(
    retryCount: Int = 30,
) {
    // Any earlier countdown is cancelled first, so only one timer runs and a repeated park
    // restarts from the full count.
    timerJob?.cancel()
    // `parked` is set before the attempt check, so the UI shows the parked state even when no
    // timer will follow.
    mutableState.update { it.copy(parked = true, retryCount = retryCount) }
    // `attempts` counts started countdowns across calls. From the fourth call on, the state stays
    // parked with a count of 0 and no timer is launched.
    if (coordinator.attempts >= 3) {
        logger.w { "executor still parked after 3 auto-retries — waiting for a manual retry" }
        mutableState.update { it.copy(retryCount = 0) }
        return
    }
    // The counter increases before the timer starts, so a countdown that is later cancelled still
    // counts as an attempt.
    coordinator.attempts += 1
    timerJob = scope.launch {
        // Count down once per second, then fire a forced re-register.
        var remaining = retryCount - 1
        while (remaining >= 0) {
            delay(1000.milliseconds)
            mutableState.update { state -> state.copy(retryCount = remaining) }
            remaining -= 1
        }
        // The parked state is cleared before registering. `registerExecutor` launches its own
        // coroutine, so this timer ends at once after the call.
        mutableState.update { it.copy(parked = false, retryCount = 0) }
        registerExecutor(force = true)
    }
}
