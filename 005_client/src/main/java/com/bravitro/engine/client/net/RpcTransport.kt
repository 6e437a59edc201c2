package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.FailureKind2
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.RpcErrorBody
import com.bravitro.engine.api.image.PictureRefusalData
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.policy.Strike
import com.bravitro.engine.client.files.isDevelopmentBuild
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.privacy.AiPermissionGate
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.UiText
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.ranges.coerceAtMost
import kotlin.time.Instant
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement

internal val LOGGER = Logger.withTag("RpcDispatcher")

/**
 * Most times a 429 answer is resent before the response is handed back.
 */
const val MAX_ATTEMPTS = 3

/** Base pause before resending a read-only call after a transport failure. */
private const val RETRY_BASE_DELAY_MS = 500L

/**
 * Machine-readable `error.errorCode` the backend attaches when an
 * entitlement is unavailable.
 */
const val ENTITLEMENT_UNAVAILABLE = "entitlement_unavailable"

/**
 * RPC methods the dispatcher resends once after a transport failure.
 */
private val RETRYABLE_METHODS = setOf(
    "project.overview",
    "project.get",
    "command.list",
    "workflow.status",
    "workflow.health",
    "session.files.list",
    "session.files.read",
    "session.artifacts",
    "entitlement.status",
    "app.bootstrap",
    "budget.status",
    "plan.list",
    "afk.status",
    "profile.get",
    "image.interpret",
    "image.wait",
    "audio.interpret",
    "audio.wait",
)

// Shared Json configuration used when decoding RPC bodies.
@PublishedApi
internal val rpcJson: Json = EngineJson.json

/**
 * Map a transport-layer HTTP status to a user-facing message. Codes that have
 * a distinct actionable meaning surface their own line; 5xx falls back to
 * SERVER and everything else to GENERIC. The exception always carries the raw
 * status in [ApiException.httpStatus]; this string is the projection.
 */
internal fun messageForStatus(status: Int, method: String): String {
    return when (status) {
        402 -> {
            // Payment required.
            DefaultStrings.get(UiText.ERROR_SUBSCRIPTION_INACTIVE)
        }
        // 408/504 -> timeout; 409 -> conflict; 413 -> request too large;
        // 403/404 -> forbidden/not-found; 429 carries its own rate-limit line.
        // Server errors (5xx) use SERVER; every other status falls through to GENERIC.
        403 -> DefaultStrings.get(UiText.RPC_ERROR_FORBIDDEN)
        404 -> DefaultStrings.get(UiText.RPC_ERROR_NOT_FOUND)
        408, 504 -> DefaultStrings.get(UiText.RPC_ERROR_TIMEOUT)
        409 -> DefaultStrings.get(UiText.RPC_ERROR_CONFLICT)
        413 -> DefaultStrings.get(UiText.ERROR_REQUEST_TOO_LONG)
        429 -> DefaultStrings.get(UiText.RPC_ERROR_RATE_LIMITED)
        in 500..599 -> DefaultStrings.get(UiText.RPC_ERROR_SERVER)
        else -> DefaultStrings.get(UiText.RPC_ERROR_GENERIC)
    }
}

// Builds the user-facing text for a failed RPC. When the error `data` carries
// a strike, its copy is appended below the message, except in English when the
// server already sent a non-blank message.
fun describeError(
    code: ErrorCode?,
    message: String?,
    httpStatus: Int?,
    method: String,
    data: JsonElement? = null,
): String {
    // Only a message with non-blank text counts as the server having spoken. Null, empty and
    // whitespace do not.
    val serverSpoke = message?.isNotBlank() == true
    val structured = buildErrorText(code, message, httpStatus, method, data)
    val strike = parseStrike(data)
    // A strike's copy is appended except in English when the server sent text. In other languages
    // the copy is always appended when a strike is present.
    return when {
        // English preserves reported text; translated languages use copy.
        strike == null ||
            (serverSpoke && DefaultStrings.language == Language.ENGLISH) -> structured
        else -> "$structured\n\n${DefaultStrings.get(EffortLabels.fromStrike(strike))}"
    }
}

private fun buildErrorText(
    code: ErrorCode?,
    message: String?,
    httpStatus: Int?,
    method: String,
    data: JsonElement?,
): String {
    // If a held account has no readable lift time, this falls through to the normal order below.
    if (code == ErrorCode.ERR_ACCOUNT_HELD) {
        // A held account names the lift time when the `data` object carries it.
        formatHeldUntil(data)?.let {
            return DefaultStrings.format(UiText.ERROR_ACCOUNT_HELD_UNTIL, it)
        }
    }
    // In English the server's own non-blank message wins over catalog copy.
    message?.takeIf { it.isNotBlank() }
        ?.takeIf { DefaultStrings.language == Language.ENGLISH }
        ?.let { return it }
    // A known picture refusal renders its localized line with the backend's
    // arguments in order.
    parsePictureRefusal(data)?.let { refusal ->
        refusal.known?.let { kind ->
            val args = refusal.args.toTypedArray()
            // The args are passed in the backend's order, as positional format arguments.
            return DefaultStrings.format(EffortLabels.fromKnown(kind), *args)
        }
    }
    // If the code has no catalog entry, or the lookup yields null, this falls through to the HTTP
    // status mapping.
    if (code != null) {
        val resId = EffortLabels.fromCode(code)
        if (resId != null) {
            DefaultStrings.get(resId)?.let { return it }
        }
    }
    // A JSON-RPC error carries no HTTP status, so it ends at the generic line.
    return if (httpStatus != null) messageForStatus(httpStatus, method) else DefaultStrings.get(UiText.RPC_ERROR_GENERIC)
}

/**
 * Decode a `Strike` JSON value from the envelope's `data` object, if any.
 * Returns `null` on a missing field, a non-Object `data`, or an unrecognized value.
 */
internal fun parseStrike(data: JsonElement?): Strike? {
    val obj = data as? JsonObject ?: return null
    // A JSON null or a non-primitive value gives null here.
    val raw = (obj["strike"] as? JsonPrimitive)?.contentOrNull ?: return null
    return Strike.parse(raw)
}

// Formats the held-account lift time from the `data` object's
// `held_until_epoch_ms`; null when the field is missing, not a Long, or
// `data` is not a JSON object.
internal fun formatHeldUntil(data: JsonElement?): String? {
    val obj = data as? JsonObject ?: return null
    val raw = (obj["held_until_epoch_ms"] as? JsonPrimitive)?.contentOrNull ?: return null
    // A fractional or out-of-range value is rejected, and no time is shown.
    val epochMs = raw.toLongOrNull() ?: return null
    return formatDateTime(Instant.fromEpochMilliseconds(epochMs))
}

// Decodes a picture refusal when `data` has a `picture_refusal` key; null if
// the key is absent or decoding fails.
internal fun parsePictureRefusal(data: JsonElement?): PictureRefusalData? {
    val obj = data as? JsonObject ?: return null
    if ("picture_refusal" !in obj) return null
    return runCatching {
        // The whole `data` object is decoded, not just the `picture_refusal` value. Any decoding
        // error yields null.
        EngineJson.json.decodeFromJsonElement(PictureRefusalData.serializer(), obj)
    }.getOrNull()
}

/**
 * Hands the exception's subscription state, if any, to the client's
 * subscription prompt.
 */
@PublishedApi
internal fun reportRefusal(
    error: ApiException,
    client: AccountStateStore,
    resync: Boolean = false,
) {
    // Only exceptions that carry a refusal state prompt. Others return without effect.
    val refusal = error.recoveryAction ?: return
    client.promptSubscription(refusal, resync = resync)
}

/**
 * Map allowance-category codes to the subscription state the upgrade dialog
 * shows; any other category yields null.
 */
internal fun allowanceFor(code: ErrorCode): SubscriptionState? = when {
    // The category is checked first, so only allowance codes reach the cases below.
    code.category != FailureKind2.PAYMENT -> null
    code == ErrorCode.ERR_BUDGET_EXHAUSTED ||
        code == ErrorCode.ERR_QUOTA_EXHAUSTED ||
        code == ErrorCode.ERR_SANDBOX_LIMIT ||
        code == ErrorCode.ERR_DAILY_SHARE_REACHED -> SubscriptionState.ALLOWANCE_USED
    else -> SubscriptionState.NO_SUBSCRIPTION
}

// The fields the dispatcher pulls out of a failed response body.
@PublishedApi
internal data class ErrorEnvelope(
    val body: RpcErrorBody?,
    /** Top-level `error` string when the body has no `error` object. */
    val message: String?,
    val data: JsonElement?,
)

// Pull the structured error from a failed RPC response. Returns `null` if the
// body can't be read, isn't a JSON object, or fails to parse.
@PublishedApi
internal suspend fun parseErrorBody(response: HttpResponse): ErrorEnvelope? {
    val text = try {
        response.bodyAsText()
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        return null
    }
    return try {
        val root = EngineJson.json.parseToJsonElement(text) as? JsonObject
        val errorObj = root?.get("error") as? JsonObject
        // Without an `error` object the top level itself is read as the error.
        // A top-level `held_until_epoch_ms` is then passed on as `data` so the
        // held dialog can show the lift time via [formatHeldUntil].
        val bareRoot = root?.takeIf { errorObj == null }
        // The `error` object wins when it exists. Otherwise the whole top-level object is read as
        // the error. A root that is not an object, or is missing, yields null.
        val obj = errorObj ?: bareRoot ?: return null
        val body = RpcErrorBody(
            code = (obj["code"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: 0,
            message = (obj["message"] as? JsonPrimitive)?.contentOrNull
                ?: (obj["error"] as? JsonPrimitive)?.contentOrNull
                ?: "",
            errorCode = (obj["errorCode"] as? JsonPrimitive)?.contentOrNull,
        )
        ErrorEnvelope(
            body = body,
            message = (bareRoot?.get("error") as? JsonPrimitive)?.contentOrNull,
            data = obj["data"] ?: bareRoot?.takeIf { "held_until_epoch_ms" in it },
        )
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        null
    }
}

// Shared status check. A 401 clears the session and throws either
// [TransportException] (sign-in service unreachable) or [SessionExpiredException].
// Any other non-2xx status becomes [ApiException]. Returns the response otherwise.
suspend fun checkResponse(
    response: HttpResponse,
    client: AccountStateStore,
    method: String,
    sendsCurrentState: Boolean = false,
): HttpResponse {
    if (response.status.value == 401) {
        client.onSessionChanged()
        // On a 401 the session is cleared first. If the token is still current afterwards, this is
        // reported as the sign-in service being unreachable rather than as an expired session.
        if (client.isCurrentToken()) {
            throw TransportException(IllegalStateException("sign-in service unreachable"))
        }
        throw SessionExpiredException()
    }
    if (response.status.value !in 200..299) {
        val envelope = parseErrorBody(response)
        val body = envelope?.body
        // The machine errorCode is tried before the numeric code, and the HTTP status is tried
        // last.
        val code = ErrorCode.findByCodeOrRpcCode(body?.errorCode, body?.code)
            // Fall back to the HTTP status when the body names no known code.
            ?: ErrorCode.findByHttpStatus(response.status.value)
        LOGGER.w {
            "rpc $method refused: status=${response.status.value} " +
                "code=${code?.code} server_message=${body?.message}"
        }
        // Callers render the final string directly.
        val rendered = describeError(
            code,
            body?.message,
            response.status.value,
            method,
            envelope?.data,
        )
        throw ApiException(
            errorCode = code,
            httpStatus = response.status.value,
            rpcCode = body?.code,
            message = rendered,
            retryAfterSeconds = response.headers["Retry-After"]?.toLongOrNull(),
            serverMessage = body?.message,
            serverErrorId = envelope?.message,
            data = envelope?.data,
        ).also { reportRefusal(it, client, sendsCurrentState) }
    }
    return response
}

// True when [cause] or one of its first causes is a [TransportException].
internal fun isSignInUnreachable(cause: Throwable): Boolean =
    generateSequence(cause) { it.cause }.take(8).any { it is TransportException }

/**
 * Sends [request] to `/v1/rpc`. For an AI-gated method the account is checked
 * to be unchanged and the permission gate is asked first, on every attempt.
 * A transport failure on a method in [RETRYABLE_METHODS] is resent once after
 * a short jittered pause; any other transport failure surfaces as
 * [TransportException]. A 429 answer is resent with backoff up to
 * [MAX_ATTEMPTS] times.
 */
@PublishedApi
internal suspend fun dispatchWithRetry(
    client: AccountStateStore,
    method: String,
    request: ClientJsonRpcRequest,
    canRefresh: Boolean,
): HttpResponse {
    val postingAccountId = client.currentAccountId()
    val authGated = AiPermissionGate.isGated(method)
    var rateLimitAttempt = 0
    var transportRetried = false
    while (true) {
        // This check sits inside the loop, so every resend, whether after a transport failure or a
        // 429, checks the account again and asks the gate again.
        if (authGated) {
            // A request is bound to the account that was current when it was
            // initiated; an account switch in between cancels it.
            if (client.currentAccountId() != postingAccountId) {
                // Throwing CancellationException instead of returning keeps a switched-away
                // request from producing any result or error text.
                throw CancellationException("Account changed before AI dispatch")
            }
            client.authManager.requestPermission(
                postingAccountId,
                forceRefresh = canRefresh,
            )
        }
        val sendMark = TimeSource.Monotonic.markNow()
        // Timing logs are emitted only in development builds.
        if (isDevelopmentBuild()) {
            LOGGER.i { "rpc_start method=$method attempt=$rateLimitAttempt" }
        }
        val response = try {
            client.httpClient.post("/v1/rpc") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        } catch (ce: CancellationException) {
            // Cancellation must propagate.
            throw ce
        } catch (re: ResponseException) {
            // A client that throws on non-2xx still hands back its response,
            // so the same status handling applies below.
            re.response
        } catch (e: Exception) {
            LOGGER.w(e) {
                "rpc $method failed in transport: ${e::class.simpleName}: ${e.message}"
            }
            val cause = e
            // One jittered resend per read-only method; everything else, and
            // every second failure, surfaces as a transport error.
            if (method !in RETRYABLE_METHODS || transportRetried) {
                throw TransportException(cause)
            }
            transportRetried = true
            LOGGER.w { "rpc $method got no answer; sending it once more" }
            // The pause is 500 to 699 ms. The jitter keeps clients that failed together from
            // resending at the same moment.
            delay(RETRY_BASE_DELAY_MS + Random.nextLong(0L, 200L))
            continue
        } finally {
            // This runs on every exit from the try, including the resend path and thrown errors,
            // so each attempt logs exactly one rpc_end.
            if (isDevelopmentBuild()) {
                LOGGER.i {
                    "rpc_end method=$method attempt=$rateLimitAttempt " +
                        "elapsed_ms=${sendMark.elapsedNow().inWholeMilliseconds}"
                }
            }
        }
        // 429 → resend after Retry-After seconds when present, else 1s * 2^attempt,
        // capped at 8s plus jitter; at most MAX_ATTEMPTS resends.
        if (response.status.value == 429 && rateLimitAttempt < MAX_ATTEMPTS) {
            val retryAfterSec = response.headers["Retry-After"]?.toLongOrNull()
            // Worked example: with no Retry-After, attempts 0, 1 and 2 wait 1000, 2000 and 4000
            // ms. A Retry-After of 30 asks for 30000 ms, which is capped to 8000. Jitter of 0 to
            // 399 ms is added after the cap, so one wait never exceeds 8399 ms.
            val backoffMs = (retryAfterSec?.let { it * 1000 } ?: (1000L shl rateLimitAttempt))
                .coerceAtMost(8000L) + Random.nextLong(0L, 400L)
            LOGGER.w { "rpc $method answered 429; resending in ${backoffMs}ms (${rateLimitAttempt + 1}/$MAX_ATTEMPTS)" }
            delay(backoffMs)
            rateLimitAttempt++
            continue
        }
        return response
    }
}

internal suspend inline fun <reified T> callRpc(
    client: AccountStateStore,
    method: String,
    params: JsonElement = JsonObject(emptyMap()),
    // Passed to the permission gate as its refresh flag.
    allowRetry: Boolean = true,
): T {
    val rpcRequest = ClientJsonRpcRequest(
        params = params,
        method = method,
        id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
    )
    val response = dispatchWithRetry(
        client = client,
        method = method,
        request = rpcRequest,
        canRefresh = allowRetry,
    )
    // Record the server boot id before any status handling.
    client.setBootId(response.headers["X-Sharpshooter-Boot"])
    checkResponse(response, client, method)

    val element = withContext(defaultDispatcher) {
        rpcJson.parseToJsonElement(response.bodyAsText())
    }
    val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
    // A JSON-RPC level error becomes an ApiException with localized copy.
    rpcResponse.error?.let { rpcError ->
        // ErrorCode.fromCode matches the machine-stable errorCode first and
        // falls back to the numeric code. ERR_UNAUTHORIZED clears the session.
        if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
            client.onSessionChanged()
        }
        val errorCodeOrNull = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
        // Forward `error.data` (e.g. strike metadata) into describeError.
        val rawData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
        throw ApiException(
            errorCode = errorCodeOrNull,
            httpStatus = null,
            rpcCode = rpcError.code,
            message = describeError(errorCodeOrNull, rpcError.message, httpStatus = null, method = method, data = rawData),
            serverMessage = rpcError.message,
            data = rawData,
        ).also { reportRefusal(it, client) }
    }
    return withContext(defaultDispatcher) {
        // A missing `result` decodes as JSON null, so T must accept null for such calls to
        // succeed.
        rpcJson.decodeFromJsonElement<T>(rpcResponse.result ?: JsonNull)
    }
}
