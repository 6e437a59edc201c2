/*
 * After waiting the given delay, sends the profile to the server as a `profile.set` JSON-RPC call
 * and turns any failure other than cancellation into an error state on the settings screen. It
 * reads and writes the component's pendingProfile and state, and makes the call through its
 * accountStore. The steps run in a fixed order. The boot id is recorded before the status check,
 * then the body is parsed. An RPC error in the envelope is reported and thrown, and only an
 * envelope without an error reaches UserProfileDecoderAlt.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.profile.ProfileSetRequest
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.report
import com.bravitro.engine.client.net.rpcErrorMessage
import com.bravitro.engine.client.net.rpcJson
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CancellationException
import kotlin.random.Random

/**
 * Waits [delayMillis], then sends [profile] to the server with `profile.set`.
 * On failure the screen state is switched to an error state that keeps its content.
 */
internal class SaveProfileLambda(
    private val delayMillis: Long,
    private val component: SettingsComponent,
    private val profile: UserProfileDto,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        // Clears the pending profile only if it is still this one, so a newer edit queued during
        // the delay is left in place.
        if (component.pendingProfile == profile) {
            component.pendingProfile = null
        }
        try {
            val client = component.accountStore
            val method = "profile.set"
            val params = rpcJson.encodeToJsonElement(
                ProfileSetRequest.serializer(),
                ProfileSetRequest(profile)
            )
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val response = client.callRpc(method, request, true)
            // The boot id is taken from the header before the status check, so it is recorded even
            // when the call then fails.
            client.setBootId(response.headers["X-Sharpshooter-Boot"])
            response.checkRpcStatus(client, method)
            // Body parsing runs on defaultDispatcher rather than in the caller's context.
            val root = withContext(defaultDispatcher, BodyJsonReader(response))
            val envelope = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), root)
            val error = envelope.error
            if (error != null) {
                // An unauthorized code first tells the store the session changed, then follows the
                // same report-and-throw path as any other RPC error.
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Extra error details sit under "error" -> "data" in the raw body.
                val data = ((root as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = error.code,
                    userMessage = rpcErrorMessage(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                exception.report(client)
                throw exception
            }
            // The decoded result is not kept, so a successful save leaves the screen state
            // unchanged.
            withContext(defaultDispatcher, UserProfileDecoderAlt(envelope))
        } catch (e: CancellationException) {
            throw e  // cancellation must propagate
        } catch (e: Exception) {
            component.logger.w("profile.set failed: ${e.message}")
            // Keeps the content already shown, whether the state is Content or an earlier Error;
            // in any other state the method returns without changing it.
            val content = component.state.value as? AccountState.Content
                ?: (component.state.value as? AccountState.Error)?.content
                ?: return
            component.state.value = AccountState.Error(
                NoticeFactory.fromError(e, UiText.PROFILE_SAVE_FAILED).resolve(component.strings),
                content,
            )
        }
    }
}
