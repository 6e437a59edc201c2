package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.workspace.MirrorCommitRequest
import com.bravitro.engine.api.workspace.MirrorManifestEntry
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.ProjectFolderBinding
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

class MirrorClient(
  private val netClient: AccountStateStore,
  private val storage: ProjectFolderBinding,
  private val workspaceId: String,
  private val logger: Logger,
) {
  private companion object

  private class MirrorMismatchException(
    message: String,
    val offsetMismatch: Boolean = false,
    val hashMismatch: Boolean = false,
  ) : IllegalStateException(message)

  private class MirrorStateException(message: String) : IllegalStateException(message)

  /**
   * Commits the mirror session. On a proxy error the commit is sent again after the
   * delays in [RetryDelays]. A 409 after a proxy error may mean that an earlier send was
   * applied but its answer got lost, so the mirror is then checked against [entries];
   * if it matches, this commit is the one that landed.
   */
  private suspend fun commitMirror(
    sessionId: String,
    entries: List<MirrorManifestEntry>,
    request: MirrorCommitRequest,
  ) {
    /**
     * The monotonic mark measures the whole retry loop, delays included, for the log lines;
     * wall-clock changes do not affect it.
     */
    val started = TimeSource.Monotonic.markNow()
    var proxyErrors = 0
    while (true) {
      try {
        // The owner is read again on every attempt, both for the auth-retry wrapper and for the
        // bearer header, so a retry after a delay uses the current owner.
        val response: HttpResponse = netClient.sendWithAuthRetry(storage.requireOwner()) {
          client.post("/v1/sessions/$sessionId/mirror/commit") {
            netClient.applyBearerAuth(this, storage.requireOwner())
            contentType(ContentType.Application.Json)
            setBody(request)
          }
        }
        response.checkResponse(netClient, "mirror commit")
        // The success line is logged only when at least one retry was needed.
        if (proxyErrors > 0) {
          logger.i {
            "mirror commit($sessionId): committed after $proxyErrors proxy error(s), ${started.elapsedNow().inWholeSeconds}s"
          }
        }
        return
      } catch (failure: ApiException) {
        // Only after a proxy error can a conflict mean that an earlier send already landed.
        if (proxyErrors > 0 && failure.httpStatus == 409 && tryCommitOutcome(sessionId, entries)) {
          logger.i {
            "mirror commit($sessionId): the commit a lost answer carried was applied; " +
              "the mirror is READY and holds exactly these files after $proxyErrors " +
              "proxy error(s)"
          }
          return
        }

        // Three proxy errors are retried at most, so the commit is sent up to four times; any
        // other ApiException, or a fourth server error, propagates to the caller.
        if (failure.isServerError && proxyErrors < 3) {
          proxyErrors++

          val wait = RetryDelays[proxyErrors - 1]
          logger.w {
            "mirror commit($sessionId): proxy ${failure.httpStatus} without the daemon's " +
              "answer, send #$proxyErrors in ${wait}ms (${started.elapsedNow().inWholeSeconds}s so far)"
          }
          delay(wait.milliseconds)
        } else {
          throw failure
        }
      }
    }
  }
}
