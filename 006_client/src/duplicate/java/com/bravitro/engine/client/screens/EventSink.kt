/*
 * Sends a content report for a fixed user as a JSON-RPC call and returns whether it succeeded.
 * sendReport builds the request, wraps it in a JSON-RPC envelope and sends it through RpcCalls. It
 * then checks the HTTP status, any JSON-RPC error and the result shape, in that order. Every
 * failure except cancellation is logged and returned as false.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.report.ContentReportReason
import com.bravitro.engine.api.report.ContentReportRequest
import com.bravitro.engine.api.report.ContentReportResponse
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.defaultDispatcher
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class EventSink(
    private val client: AccountStateStore,
    private val userId: String,
) {

    suspend fun sendReport(
        kind: ContentReportTargetKind,
        targetId: String?,
        reason: ContentReportReason,
        note: String,
    ): Boolean = try {
        // Trims the note and caps it at 500 characters. A blank note becomes null, so "  " sends
        // no note while " hi " sends "hi".
        val clipped = note.trim().take(500).takeIf { it.isNotEmpty() }
        val request = ContentReportRequest(
            userId = userId,
            targetKind = kind,
            targetId = targetId,
            reason = reason,
            note = clipped,
        )
        val requestJson = Json.encodeToJsonElement(
            ContentReportRequest.serializer(),
            request,
        ).jsonObject
        // A random non-negative id such as "rpc-42" pairs this request with its response.
        val callId = "rpc-" + Random.nextLong(0, Long.MAX_VALUE)
        val rpcRequest = ClientJsonRpcRequest(
            method = CONTENT_REPORT_METHOD,
            params = requestJson,
            id = callId,
        )
        val httpResponse = dispatchWithRetry(client, CONTENT_REPORT_METHOD, rpcRequest, canRefresh = true)
        // This is stored before the status check, so a failing response still updates bootId, and
        // a missing header sets it to null.
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, CONTENT_REPORT_METHOD)
        val element = withContext(defaultDispatcher) {
            EngineJson.json().parseToJsonElement(httpResponse.bodyAsText())
        }
        val envelope = EngineJson.json().decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(),
            element,
        )
        if (envelope.error != null) {
            val err = envelope.error!!
            // On an unauthorized error the client reacts to lost auth first; the error is then
            // reported and thrown, and the catch below turns it into false.
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val errorCode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // Reads error.data from the raw JSON element; it is null when the body or its error is
            // not an object.
            val errorData = (element as? JsonObject)?.get("error")?.let { (it as? JsonObject) }?.get("data")
            val rpcError = ApiException(
                errorCode,
                null,
                err.code,
                describeError(errorCode, err.message, null, CONTENT_REPORT_METHOD, errorData),
                serverMessage = err.message,
                errorData = errorData,
            )
            reportRefusal(rpcError, client)
            throw rpcError
        }
        // The decoded result is discarded, so this only checks its shape. A missing result decodes
        // as JsonNull, and a mismatch throws and yields false.
        withContext(defaultDispatcher) {
            val resultJson = envelope.result ?: JsonNull
            EngineJson.json().decodeFromJsonElement(
                ContentReportResponse.serializer(),
                resultJson,
            )
        }
        true
    } catch (e: CancellationException) {
        // Rethrown so the calling coroutine still stops instead of getting false.
        throw e
    } catch (e: Exception) {
        println("[content-report] not sent: ${e::class.simpleName}")
        false
    }

    companion object {
        const val CONTENT_REPORT_METHOD: String = "content.report"
    }
}
