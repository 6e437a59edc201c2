package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.plan.DeviceDto
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.SessionExpiredException
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/** Registers this device and remembers the id the daemon gave it per account, for the proofs. */
object DeviceRegistrar {
    private val deviceIds = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The device id registered for [accountId], or null before a registration. */
    fun deviceId(accountId: String): String? = deviceIds[accountId]

    /** True when [id] is a device id the daemon gave this device, for any account. */
    fun isThisDevice(id: String): Boolean = id in deviceIds.values

    suspend fun register(client: AccountStateStore, logger: Logger): String? {
        val accountId = client.currentAccountId()
        return com.bravitro.engine.client.auth.register(client, logger)
            ?.also { id -> accountId?.let { deviceIds[it] = id } }
    }
}

/**
 * Registers this device through the `device.register` RPC.
 *
 * Best-effort and non-throwing (except for cancellation and an ended session): returns the device id
 * on success, or `null` if the device identity is unavailable or the RPC failed.
 */
suspend fun register(client: AccountStateStore, logger: Logger): String? {
    // The derived key is only used as a gate: if it cannot be produced, registration is skipped
    // and null is returned without any RPC.
    runCatching { DeviceIdentity.publicKeyEncoded() }
        .onFailure { err ->
            if (err is CancellationException) throw err
            logger.w(err) {
                "Device identity unavailable — destructive actions remain disabled"
            }
        }
        .getOrNull() ?: return null
    return runCatching {
        val params = buildJsonObject {
            put("label", JsonPrimitive(resolveHostName()))
            put("platform", JsonPrimitive(System.getProperty("os.name")))
            put("public_key_der", JsonPrimitive(DeviceIdentity.publicKeyEncoded()))
        }
        val request = ClientJsonRpcRequest(
            method = "device.register",
            params = params,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        // `allowUnregistered` lets this call go out before the device has an id.
        val resp = dispatchWithRetry(
            client,
            method = "device.register",
            request = request,
            canRefresh = true,
        )
        // The boot id header is recorded before the status check, so it is kept even when the
        // response is then rejected.
        client.setBootId(resp.headers["X-Sharpshooter-Boot"])
        checkResponse(resp, client, method = "device.register")
        val element: JsonElement = withContext(defaultDispatcher, BodyJsonReader(resp))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        val error = decoded.error
        if (error != null) {
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // An unauthorized error drops the current session state before the error is raised.
            if (code == ErrorCode.ERR_UNAUTHORIZED) client.onSessionChanged()
            // The raw `error.data` payload, if the envelope carries one.
            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val apiErr = ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, "device.register", data),
                serverMessage = error.message,
                data = data,
            )
            // The refusal is reported before throwing; the outer handler then logs it and yields
            // null.
            reportRefusal(apiErr, client)
            throw apiErr
        }
        val dto = withContext(defaultDispatcher) {
            // A missing result decodes as JsonNull, so a success without a result fails here and
            // yields null.
            EngineJson.json.decodeFromJsonElement<DeviceDto>(decoded.result ?: JsonNull)
        }
        dto.id
    }.onFailure { e ->
        if (e is CancellationException || e is SessionExpiredException) throw e
        logger.w(e) { "device.register failed" }
    }.getOrNull()
}
