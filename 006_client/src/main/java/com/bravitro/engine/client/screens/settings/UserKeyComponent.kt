/*
 * Keeps the user's KID in a UI state flow: the first state comes from the persisted "user_key_kid"
 * setting, and construction starts a registration when that value is missing or blank.
 * Registration runs in the component's coroutine scope. It posts the device public key as JSON,
 * saves the returned KID to settings and then publishes it to state. Timed feedback flags are set
 * on success or on refresh and cleared later by the same or another coroutine. On a general
 * failure the stored KID, if any, stays in state together with a resolved error message.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.holdstore.UserKeyRegisterRequest
import com.bravitro.engine.api.holdstore.UserKeyRegisterResponse
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.DeviceIdentity
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

/**
 * UserKey component backed by the server APIs.
 *
 * On init, checks SettingsStore for an existing KID.
 * If absent or blank, calls POST /v1/user/key with the device's
 * public key (from DeviceIdentity.publicKeyEncoded()) to obtain a KID.
 */
class UserKeyComponent(
    componentContext: ComponentContext,
    private val client: AccountStateStore,
    private val onBack: () -> Unit,
    private val onRegistered: () -> Unit,
    settingsName: String = "engine",
    private val strings: StringResolver,
) : AccountScreen, ComponentContext by componentContext {

    private val logger = Logger.withTag("UserKeyComponent")
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later refreshes and
     * registrations can still launch; the essenty scope is cancelled when the component's
     * lifecycle is destroyed.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    private val settings = SettingsStore(settingsName, Settings())

    /**
     * A missing KID becomes an empty string for both the raw and the masked field, so state never
     * holds null.
     */
    private val _state = MutableStateFlow(
        UserKeyUiState(
            // Show the locally cached KID, if any.
            kid = settings.getStringOrNull("user_key_kid") ?: "",
            maskedKid = formatKey(settings.getStringOrNull("user_key_kid") ?: ""),
        )
    )
    /**
     * Read-only view, so only this component's code changes the state.
     */
    override val state: StateFlow<UserKeyUiState> = _state.asStateFlow()

    init {
        // isNullOrBlank treats an absent value and a whitespace-only value alike, so a stored " "
        // also triggers registration.
        if (settings.getStringOrNull("user_key_kid").isNullOrBlank()) {
            regenerateKey()
        }
    }

    /**
     * Each call starts its own five-second timer without cancelling earlier ones: calls at 0 s and
     * 2 s both set the flag, and the first timer clears it at 5 s, only 3 s after the second call.
     */
    override fun refresh() {
        _state.update { it.copy(copyFeedback = true) }
        scope.launch {
            delay(5_000.milliseconds)
            _state.update { it.copy(copyFeedback = false) }
        }
    }

    override fun deleteAccount() {
        regenerateKey()
    }

    override fun dismissError() {
        onBack()
    }

    /**
     * Registers the device's public key at POST /v1/user/key and stores the
     * KID returned by the server.
     */
    private fun regenerateKey() {
        // Busy flag, request, storage and state update run in order in one coroutine; clearing
        // error first drops any earlier message while a new attempt runs.
        scope.launch {
            _state.update { it.copy(isBusy = true, error = null) }
            try {
                val deviceKey = DeviceIdentity.publicKeyEncoded()
                // The request is encoded to a string with the shared JSON codec and sent as the
                // raw body, so the content type is set explicitly.
                val body = EngineJson.json().encodeToString(
                    UserKeyRegisterRequest(publicKeyDer = deviceKey),
                )
                val response = client.httpClient.post("/v1/user/key") {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
                checkResponse(response, client, "register device key")
                // The body is decoded only after checkResponse returns without throwing.
                val serverKid = response.body<UserKeyRegisterResponse>().kid
                // Only write to local settings after the server returned a KID.
                settings.putString("user_key_kid", serverKid)
                _state.update {
                    it.copy(
                        kid = serverKid,
                        maskedKid = formatKey(serverKid),
                        isBusy = false,
                        regenFeedback = true,
                        error = null,
                    )
                }
                onRegistered()
                // The coroutine stays alive ten seconds only to clear regenFeedback; cancellation
                // during this delay goes to the rethrow below.
                delay(10_000.milliseconds)
                _state.update { it.copy(regenFeedback = false) }
            } catch (e: ApiException) {
                _state.update {
                    it.copy(
                        isBusy = false,
                        error = strings.resolve(
                            UiString.KEY_REGISTRATION_UNAVAILABLE,
                            e.message.toString(),
                        ),
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing before the general Exception catch keeps cancellation from being
                // logged and shown as an error in state.
                throw e
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                logger.w { "user key regen failed: ${e.message}" }
                // Keep showing the cached KID, if any.
                val cachedKid = settings.getStringOrNull("user_key_kid")
                _state.update {
                    it.copy(
                        kid = cachedKid ?: "",
                        maskedKid = formatKey(cachedKid ?: ""),
                        isBusy = false,
                        error = strings.resolve(
                            UiString.KEY_REGISTRATION_UNAVAILABLE,
                            e.message.toString(),
                        ),
                    )
                }
            }
        }
    }
}
