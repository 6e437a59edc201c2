package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.apiJson
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.client.data.media.MediaStore
import com.bravitro.engine.client.jobs.JobTracker
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.RpcCallException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportRpcFailure
import com.bravitro.engine.client.net.rpcErrorMessage
import com.bravitro.engine.client.platform.io
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import java.util.concurrent.CancellationException
import kotlin.random.Random

class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    mirror: MirrorClient,
    onNotice: (String) -> Unit,
    private val token: suspend () -> String?,
    onOpenImage: (String) -> Unit,
    private val onSaveResult: () -> Unit,
    jobs: JobTracker,
    private val settings: Settings,
    onJobsChanged: (List<ImageGenerationJob>) -> Unit = {},
    onShare: (String, String) -> Unit,
    onOpenLink: (String) -> Unit,
    store: MediaStore,
    accountId: String?,
    onJobIgnored: (ImageGenerationJob) -> Unit = {},
) : InstanceKeeper.Instance {
    private companion object

    private val pollTimeoutMs: Long

    val state: StateFlow<ImageGenerationState>

    private val active: MutableStateFlow<Boolean>

    val composer: ImageComposer

    val pipeline: ImagePipeline

    // The pipeline follows the same active flag as this controller.
    fun setActive(value: Boolean) {
        active.value = value
        pipeline.setActive(value)
    }

    // Settles a request saved by an earlier launch. A blank operation id gives FAILED, a failed
    // wait gives UNCERTAIN, and a server job with the same operation id resumes polling. Any other
    // status is applied but still leaves the request UNCERTAIN.
    private suspend fun awaitAdmission(request: ImageGenerationRequest) {
        // A blank operation id is treated the same as none, because there is nothing to wait on.
        val operationId = request.operationId.takeIf { it.isNotBlank() }
        val logger = Logger.withTag("ImageJob")
        if (operationId == null) {
            logger.w {
                "[IMAGE] session=$sessionId request from an earlier launch never reached admission; shown as not sent"
            }
            recordPendingSend(request, MediaGenerationState.FAILED)
            return
        }
        val status = try {
            clearPending()
            val method = "image.wait"
            val params: JsonElement = operationParams(operationId)
            val waitRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val httpResponse = postRpc(client, method, waitRequest, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            httpResponse.checkRpcStatus(client, method)
            val body = withContext(io()) { httpResponse.body<JsonElement>() }
            val waitResponse = apiJson().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            val error = waitResponse.error
            if (error != null) {
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.reset()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Extra error details the server may attach under "error.data"
                val errorData = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = RpcCallException(
                    code = code,
                    status = null,
                    rpcCode = error.code,
                    message = rpcErrorMessage(code, error.message, null, method, errorData),
                    rpcMessage = error.message,
                    data = errorData,
                )
                failure.reportRpcFailure(client)
                throw failure
            }
            val result = withContext(io()) {
                // A missing result is decoded from JSON null. Any decoding failure falls into the
                // catch below and is recorded as UNCERTAIN.
                apiJson().decodeFromJsonElement<ImageGenerationStatus>(waitResponse.result ?: JsonNull)
            }
            clearPending()
            result
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // The wait failed, so whether the server admitted the request is unknown
            logger.w {
                "[IMAGE] session=$sessionId operation=$operationId admission of an earlier launch unknown: ${ex::class.simpleName}"
            }
            recordPendingSend(request, MediaGenerationState.UNCERTAIN)
            return
        }
        // The server status is shown whether or not it matches this request.
        applyStatus(status)
        // The request counts as admitted only when the server's current job carries this operation
        // id. A job from another request means ours has not arrived yet.
        if (status.job?.request?.operationId == operationId) {
            logger.i {
                "[IMAGE] session=$sessionId operation=$operationId request from an earlier launch was admitted; shown from the server"
            }
            // The saved request is dropped before polling starts, so a later launch does not try
            // to settle it again.
            forgetPendingRequest()
            startPolling()
        } else {
            logger.w {
                "[IMAGE] session=$sessionId operation=$operationId request from an earlier launch is not on the server yet; shown as interrupted"
            }
            recordPendingSend(request, MediaGenerationState.UNCERTAIN)
        }
    }
}
