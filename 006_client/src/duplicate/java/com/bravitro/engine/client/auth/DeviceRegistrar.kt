/*
 * Registers this device with the engine through one JSON-RPC call and returns the assigned id. The
 * work runs in a fixed order: check the device identity, build the request, post it, record the
 * boot id, check the response, then decode the body. Cancellation and non-recoverable RPC errors
 * are thrown to the caller; every other failure is logged and yields null.
 */
package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.ApiJsonHolder
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.plan.DeviceDto
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.NonRecoverableRpcException
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.SpeechTokenClient
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.handleError
import com.bravitro.engine.client.net.post
import com.bravitro.engine.client.platform.backgroundDispatcher
import io.ktor.client.call.body
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/**
 * Registers this device through the `device.register` RPC and returns the
 * id the engine assigns to it. Returns null when the device identity is
 * unavailable or when registration fails.
 */
suspend fun registerDevice(
  client: SpeechTokenClient,
  logger: Logger
): String? {
  // Without a device identity there is nothing to register.
  runCatching { FingerprintSource.fingerprint() }
    .onFailure {
      // runCatching also catches coroutine cancellation, so it is rethrown here rather than ending
      // as a quiet null.
      if (it is CancellationException) throw it
      logger.w(it) {
        "Device identity unavailable — destructive actions remain disabled"
      }
    }.getOrNull() ?: return null
  // The fingerprint value is thrown away. Only whether it could be read decides whether
  // registration goes on.
  return runCatching {
    val params = buildJsonObject {
      put("label", resolveHostName())
      put("platform", resolveRuntime())
      put("public_key_der", PublicKeySource.publicKeyDer())
    }
    // The request id takes a random long in the range 0 to Long.MAX_VALUE, excluding the top
    // value, so the number is never negative.
    val request =
      ClientJsonRpcRequest(
        method = "device.register",
        params = params,
        id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}"
      )
    val response =
      post(client, "device.register", request, allowRetry = true)
    // Record the server's boot id sent with this response.
    client.setBootId(response.headers["X-Sharpshooter-Boot"])
    // The boot id is recorded before this status check, so it is kept even when checkResponse
    // throws.
    response.checkResponse(client, "device.register")
    val element =
      withContext(backgroundDispatcher()) {
        response.body<JsonElement>()
      }
    val rpcResponse =
      ApiJsonHolder.JsonCodec.json()
        .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
    rpcResponse.error?.let { p ->
      if (ErrorCode.of(p.errorCode, p.code) == ErrorCode.ERR_UNAUTHORIZED) client.handleAuthStateChange()
      val error = ErrorCode.of(p.errorCode, p.code)
      // The error data comes from the raw element. It is null when the body is not an object or
      // has no error.data.
      val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
      val err =
        RpcException(
          error,
          null,
          p.code,
          describeError(error, p.message, null, "device.register", data),
          providerMessage = p.message,
          rpcErrorData = data
        )
      err.handleError(client)
      // The outer runCatching catches this throw, so it ends in the onFailure handler below.
      throw err
    }
    val deviceDto =
      withContext(backgroundDispatcher()) {
        val json = ApiJsonHolder.JsonCodec.json()
        // A missing result is passed on as JsonNull. If decoding fails, the outer runCatching
        // catches the failure.
        json.decodeFromJsonElement<DeviceDto>(rpcResponse.result ?: JsonNull)
      }
    deviceDto.id
  }
    .onFailure {
      // Every failure other than cancellation or NonRecoverableRpcException becomes a logged
      // warning and a null id.
      if (it is CancellationException || it is NonRecoverableRpcException) throw it
      logger.w(it) { "device.register failed" }
    }.getOrNull()
}
