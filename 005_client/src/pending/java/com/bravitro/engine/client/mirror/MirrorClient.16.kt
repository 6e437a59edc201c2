package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.storage.ProjectFolderBinding
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

class MirrorClient(
    private val netClient: AccountStateStore,
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger,
) {
    private companion object

    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    private class MirrorStateException(message: String) : IllegalStateException(message)

    private suspend fun uploadWithRetry(
        sessionId: String,
        relativePath: String,
        content: ByteArray,
        fileOffset: Long?,
        fileTotal: Long?,
        singleFile: Boolean,
        fileSha256: String?,
        requiredCategory: String,
    ) {
        val maxAttempts = 3
        var backoffMs = 250L
        var lastRetryAfterMs: Long? = null
        repeat(maxAttempts) { attempt ->
            try {
                // Permission is requested again on every attempt, before each request.
                netClient.authManager.requestPermission(requiredCategory)
                val path = if (singleFile) "/upload-file" else "/upload"
                // The request builder runs inside the auth retry, so headers are applied again for
                // each resend.
                val resp = netClient.sendWithAuthRetry(storage.requireOwner()) {
                    httpClient().request {
                        method = HttpMethod.Post
                        url("/v1/sessions/$sessionId/mirror$path")
                        netClient.applyAuth(this, storage.requireOwner())
                        // The relative path is URL-encoded so it fits in a single header value.
                        header("X-Relative-Path", relativePath.encodeURLParameter())
                        // The hash header is sent only on the single-file route.
                        if (singleFile) header("X-File-Sha256", fileSha256)
                        // Offset and total go together; if either is null, neither header is sent.
                        if (fileOffset != null && fileTotal != null) {
                            header("X-Upload-Offset", fileOffset.toString())
                            header("X-Upload-Total", fileTotal.toString())
                        }
                        contentType(ContentType.Application.OctetStream)
                        setBody(content)
                    }
                }
                try {
                    resp.checkResponse(
                        netClient,
                        tag = "mirror upload",
                    )
                } catch (e: ApiException) {
                    // Category and entitlement errors pass through unchanged so callers see the
                    // original ApiException.
                    if (e.isGenericCategoryError() || e.isEntitlementUnavailable()) throw e
                    val status = e.httpStatus
                    // A 404 without a server error id means the single-file upload route is not available.
                    if (singleFile && status == 404 && e.serverErrorId == null) {
                        throw MirrorMismatchException(
                            messages.resolve(UiText.MIRROR_UPLOAD_SERVICE_UNAVAILABLE),
                        )
                    }
                    // Only 429, 408 and 503 keep the ApiException for the retry loop, after
                    // recording any usable Retry-After; a negative value is ignored.
                    if (status == 429 || status == 408 || status == 503) {
                        // Retry-After is given in seconds.
                        lastRetryAfterMs = e.retryAfterSeconds
                            ?.takeIf { it >= 0 }
                            ?.let {
                                // Guards the seconds-to-milliseconds multiply against Long
                                // overflow; an out-of-range delay ends the upload instead of
                                // wrapping to a negative sleep.
                                if (it > Long.MAX_VALUE / 1000) {
                                    throw MirrorMismatchException("upload retry delay is out of range: $relativePath")
                                }
                                it * 1000
                            }
                        throw e
                    }
                    // A 409 without a known error code is a mirror state conflict.
                    if (status == 409 && ErrorCode.entries.none { it.code == e.serverErrorId }) {
                        throw MirrorStateException(e.message.toString())
                    }
                    // Other 4xx responses are not retried; offset and hash flags let the caller
                    // tell which kind of mismatch the server reported.
                    if (status != null && status in 400..499) {
                        throw MirrorMismatchException(
                            messages.resolve(UiText.MIRROR_UPLOAD_REJECTED, relativePath, e.message.toString()),
                            offsetMismatch = e.serverErrorId == ErrorCode.UploadOffsetMismatch.code,
                            hashMismatch = e.serverErrorId == ErrorCode.HashMismatch.code,
                        )
                    }
                    // 5xx and responses without a status are rethrown as is and retried by the
                    // outer catch.
                    throw e
                }
                // A checked response ends the loop at once.
                return
            } catch (e: CancellationException) {
                throw e
            } catch (e: MirrorMismatchException) {
                throw e
            } catch (e: MirrorStateException) {
                throw e
            } catch (e: Exception) {
                // Category and entitlement failures are rethrown before the attempt check so they
                // never wait or retry.
                if (e is ApiException && (e.isGenericCategoryError() || e.isEntitlementUnavailable())) throw e
                // The last attempt rethrows the failure itself instead of sleeping again.
                if (attempt == maxAttempts - 1) throw e
                // Exponential backoff with random jitter; a server-provided retry delay acts as a floor.
                logger.w {
                    "upload attempt ${attempt + 1}/$maxAttempts failed for $relativePath: ${e.message}"
                }
                val base = backoffMs
                val jitter = kotlin.random.Random.nextLong(0, base / 4 + 1)
                // With backoffMs 250, jitter is 0..62, so the sleep is 250..312 ms unless
                // Retry-After is larger; a Retry-After of 2 s gives 2000 ms.
                val sleepMs = maxOf(base + jitter, lastRetryAfterMs ?: 0L)
                delay(sleepMs.milliseconds)
                // The server delay only floors the sleep right after the response that carried it;
                // a later failure without Retry-After falls back to plain backoff.
                lastRetryAfterMs = null
                // Backoff runs 250, 500, 1000 and so on, capped at 8000 ms; with three attempts
                // only the first two values are ever slept.
                backoffMs = minOf(backoffMs * 2, 8000L)
            }
        }
    }
}
