package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.report.ContentReportReason
import com.bravitro.engine.api.report.ContentReportRequest
import com.bravitro.engine.api.report.ContentReportResponse
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher

import java.util.concurrent.CancellationException

import kotlin.random.Random

import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * User-facing content / chat report. Calls `content.report` and returns whether the report was
 * sent without error.
 *
 * Failures are NON-fatal and SILENT to the user: a report is never required for the game to
 * function, so a dead backend or a server error just returns `false`.
 */
class ContentReporter(private val client: AccountStateStore, private val accountId: String) {

    /**
     * Files a report. Returns `true` once the server answers without an error, `false` on any
     * failure.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun submitReport(
        kind: ContentReportTargetKind,
        targetId: String?,
        reason: ContentReportReason,
        details: String,
    ): Boolean {
        return try {
            val method = "content.report"
            val request = ClientJsonRpcRequest(
                method = method,
                params = Json.encodeToJsonElement(
                    ContentReportRequest.serializer(),
                    ContentReportRequest(
                        sessionId = accountId,
                        targetKind = kind,
                        targetId = targetId,
                        reason = reason,
                        note = details.trim().take(500).ifEmpty { null },
                    ),
                ).jsonObject,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val response = dispatchWithRetry(client, method, request, canRefresh = true)
            // Runs before the status check, so the server's boot header is recorded even when the
            // response turns out to be an error.
            client.setBootId(response.headers["X-Sharpshooter-Boot"])
            checkResponse(response, client, method)
            val body = withContext(defaultDispatcher, BodyJsonReader(response))
            val parsed = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            val error = parsed.error
            if (error != null) {
                // An unauthorized error also notifies the account store before the exception is
                // built, so the session state reacts even though this method only returns `false`.
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Raw `error.data` payload from the JSON-RPC envelope, if any.
                val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val apiException = ApiException(
                    code,
                    null,
                    error.code,
                    describeError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                // Listeners hear about the error here; the throw right after only routes control
                // to the catch below, which turns it into `false`.
                reportRefusal(apiException, client)
                throw apiException
            }
            // The decoded result is discarded; decoding only confirms the reply matches
            // `ContentReportResponse`, and a mismatch throws and yields `false`.
            withContext(defaultDispatcher) {
                EngineJson.json().decodeFromJsonElement(
                    ContentReportResponse.serializer(),
                    parsed.result ?: JsonNull,
                )
            }
            true
        } catch (ce: CancellationException) {
            // Rethrown before the generic catch below, so cancelling the caller's coroutine still
            // cancels it instead of being turned into a `false` result.
            throw ce
        } catch (e: Exception) {
            // Non-fatal: swallow so a dead backend or a server error never surfaces a blocking error.
            println("[content-report] not sent: ${e::class.simpleName}")
            false
        }
    }
}
