/*
 * Registers this device as a verify executor for the project's session, runs verify jobs delivered
 * by `VERIFY_REQUEST` events, and runs a countdown before re-registering when a request cannot be
 * served. `registerExecutor` uses the view model's draft as a fingerprint of the last successful
 * registration. `handleVerifyRequest` claims a job under a random attempt id, pulls the mirror,
 * verifies and posts a result carrying that id. `scheduleRetry` counts its auto-retries in the
 * view model's page index and ends with a forced `registerExecutor`. All three share the project's
 * `stateFlow`, `scope` and view model, and each rethrows cancellation rather than logging it.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.executor.ExecutorClaimVerifyRequest
import com.bravitro.engine.api.executor.ExecutorClaimVerifyResponse
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.client.mirror.SyncResult
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

fun registerExecutor(project: ProjectSession, force: Boolean = false) {
    if (!project.isActive()) return
    val dir = project.getProjectPath()
    if (!project.getVerifier().enabled || dir == null) {
        if (project.getVerifier().enabled) {
            project.getLogger().d { "executor: no project_path for '${project.getProjectName()}' — not registering" }
        }
        return
    }
    // For example, session `s1` and directory `/p` give `s1|/p|verify`, so a new session or
    // project directory produces a new fingerprint and triggers a fresh registration.
    val fingerprint = "${project.getSessionId()}|$dir|verify"
    // Passing `force` skips this check, which is how the countdown in `scheduleRetry` re-registers
    // even when nothing has changed.
    if (!force && project.getViewModel().getDraft() == fingerprint) {
        project.getLogger().d { "executor: registration fingerprint unchanged — skipping re-register" }
        return
    }
    project.scope.launch {
        try {
            callRpc<JsonElement>(
                project.getAccountStore(),
                "executor.register",
                buildJsonObject {
                    put("session_id", project.getSessionId())
                    put("verify", true)
                    put("toolchain", "gradle,node,python-syntax,blender")
                },
            )
            // Remember the registration so an unchanged one is not sent again.
            project.getViewModel().setDraft(fingerprint)
            project.getLogger().i { "executor registered for ${project.getSessionId()} (dir=$dir, force=$force)" }
        } catch (e: CancellationException) {
            // Rethrowing lets the launched coroutine end as cancelled instead of logging
            // cancellation as a failed registration.
            throw e
        } catch (e: Exception) {
            // The draft is left unchanged on failure, so the next non-forced call sends the
            // registration again.
            project.getLogger().w(e) { "executor.register failed (verify gate will suspend on the daemon)" }
        }
    }
}

/**
 * Handles a `VERIFY_REQUEST` event: claims the verify job, pulls the mirror into the
 * project directory, runs the verifier and reports back via `executor.verify_result`.
 */
@OptIn(ExperimentalUuidApi::class)
fun handleVerifyRequest(project: ProjectSession, event: SessionEvent) {
    val job = event.verifyJob
    if (job == null) {
        // No job to claim: show the park message and retry registration.
        project.getLogger().i { "VERIFY_REQUEST park signal: ${event.message}" }
        project.stateFlow.update {
            // If the event has no message, the localized "waiting for device" text is shown
            // instead.
            it.copy(verifierParkMessage = event.message ?: project.strings.get(UiText.VERIFY_WAITING_FOR_DEVICE))
        }
        scheduleRetry(project)
        return
    }
    val dir = project.getProjectPath()
    if (!project.getVerifier().enabled || dir == null) {
        project.getLogger().w {
            "VERIFY_REQUEST but cannot build (canVerify=${project.getVerifier().enabled}, " +
                "dir=$dir) — surfacing parked-with-retry UI"
        }
        scheduleRetry(project)
        return
    }
    // The job id is recorded before the claim, so it stays recorded even if the claim later fails
    // or is refused.
    project.getViewModel().getHandledJobIds().add(job.jobId)
    // A lazy start ensures the job is in the active-jobs set and its removal handler is attached
    // before any of its code runs.
    val verifyJob = project.scope.launch(start = CoroutineStart.LAZY) {
        // This id is sent with the claim and again as `claimToken` on the result, which ties the
        // posted result to this claim attempt.
        val attemptId = Uuid.random().toString()
        val accepted = try {
            callRpc<ExecutorClaimVerifyResponse>(
                project.getAccountStore(),
                "executor.claim_verify",
                project.getJson().encodeToJsonElement(ExecutorClaimVerifyRequest(job.jobId, attemptId)),
            ).claimed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // If the claim call fails, only the park message changes, and no pull or build is run.
            project.getLogger().w(e) { "executor: could not confirm live verify job ${job.jobId}; no local work started" }
            project.stateFlow.update {
                it.copy(verifierParkMessage = project.strings.get(UiText.VERIFY_CLAIM_FAILED))
            }
            return@launch
        }
        // When the server reports the job as not claimed, the coroutine ends without posting any
        // result.
        if (!accepted) {
            project.getLogger().i { "executor: ignoring inactive or already claimed verify job ${job.jobId}; no local work started" }
            return@launch
        }
        project.getLogger().i { "executor: building job ${job.jobId} tasks=${job.tasks} in $dir" }
        val result = try {
            // Bring the project directory up to date with the mirror before verifying.
            val pull = project.getMirrorClient().pullForVerify(project.getSessionId(), dir)
            // A `DeleteCapExceeded` result throws through `error`, so it is reported with the
            // generic `executor error:` prefix, not as `MIRROR_LOST`.
            when (pull) {
                is SyncResult.Pulled -> {
                    project.getLogger().i { "executor: mirror pull for job ${job.jobId}: ${pull.downloaded} down, ${pull.deleted} deleted" }
                }
                is SyncResult.MirrorNotReady -> {
                    // Retry the pull once; if it still fails, the build is reported as failed.
                    project.getLogger().w { "executor: mirror ${pull.mirrorState} on cloud session — retrying pull once (no reseed in verify path)" }
                    val retry = project.getMirrorClient().pullForVerify(project.getSessionId(), dir)
                    // Only a second `Pulled` lets the build go ahead; any other result throws
                    // `ScreenStateException`, which the catch below maps to `MIRROR_LOST`.
                    if (retry !is SyncResult.Pulled) {
                        throw ScreenStateException(
                            "mirror ${pull.mirrorState} and not reconcilable ($retry) — refusing to verify without the implemented tree"
                        )
                    }
                    project.getLogger().i { "executor: retry pull: ${retry.downloaded} down, ${retry.deleted} deleted" }
                }
                is SyncResult.DeleteCapExceeded ->
                    error("mirror pull refused: diff wanted ${pull.wouldDelete} deletions of ${pull.manifestSize} local files — mirror state suspect, not compiling")
            }
            // The verifier runs only after one of the pulls succeeded, and its result is posted as
            // is.
            project.getVerifier().verify(job, dir)
        } catch (e: CancellationException) {
            throw e  // never swallow cancellation as a posted failure
        } catch (e: Exception) {
            project.getLogger().e(e) { "executor build threw for job ${job.jobId}" }
            // A lost mirror is reported with its own prefix; anything else is an executor-internal failure.
            val msg = when (e) {
                is ScreenStateException -> "MIRROR_LOST: ${e.message}"
                else -> "executor error: ${e.message}"
            }
            // For example, a `ScreenStateException` with message `x` becomes a failed result with
            // output `MIRROR_LOST: x`.
            VerifyJobResult(jobId = job.jobId, success = false, output = msg)
        }
        project.getLogger().i { "executor: job ${job.jobId} success=${result.success} (${result.output.length} chars)" }
        try {
            callRpc<JsonElement>(
                project.getAccountStore(),
                "executor.verify_result",
                project.getJson().encodeToJsonElement(result.copy(claimToken = attemptId)),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed post is only logged and is not retried.
            project.getLogger().e(e) { "executor: failed to POST verify_result for job ${job.jobId}" }
        }
    }
    project.getViewModel().getActiveJobs().add(verifyJob)
    verifyJob.invokeOnCompletion {
        // Removing the finished job keeps the active-jobs set limited to jobs that are still
        // running or cancelling.
        project.getViewModel().getActiveJobs().remove(verifyJob)
    }
    verifyJob.start()
}

/**
 * Shows a countdown of [attempts] seconds and then re-registers the executor,
 * at most three times before waiting for a manual retry.
 */
fun scheduleRetry(project: ProjectSession, attempts: Int = 30) {
    // Cancelling the previous countdown keeps only one countdown running at a time.
    project.getCurrentJob()?.cancel()
    project.stateFlow.update {
        it.copy(
            isReconnecting = true,
            retryCountDown = attempts,
        )
    }
    // The page index serves as the auto-retry counter. Values 0, 1 and 2 start a countdown, so
    // there are three automatic retries. At 3 the countdown is zeroed but `isReconnecting` stays
    // true.
    if (project.getViewModel().getPageIndex() >= 3) {
        project.getLogger().w { "executor still parked after 3 auto-retries — waiting for a manual retry" }
        project.stateFlow.update { it.copy(retryCountDown = 0) }
        return
    }
    // The counter is bumped before the countdown is launched. Nothing in this function resets it.
    project.getViewModel().setPageIndex(project.getViewModel().getPageIndex() + 1)
    val job = project.scope.launch {
        var remaining = attempts
        // With `attempts = 30`, the loop waits thirty one-second ticks and publishes 29 down to 0.
        while (remaining > 0) {
            delay(1000.milliseconds)
            remaining--
            project.stateFlow.update { it.copy(retryCountDown = remaining) }
        }
        project.stateFlow.update { it.copy(isReconnecting = false, retryCountDown = 0) }
        // Forcing the call bypasses the unchanged-fingerprint skip in `registerExecutor`.
        registerExecutor(project, force = true)
    }
    // The job is stored so the next call can cancel it.
    project.setCurrentJob(job)
}
