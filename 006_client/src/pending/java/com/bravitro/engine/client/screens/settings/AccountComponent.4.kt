package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.core.errors.ErrorMapper
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.ensureSuccess
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportTo
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decompose component that owns the settings screens' account and profile state.
 */
class AccountComponent(
    componentContext: ComponentContext,
    private val auth: SupabaseAuthManager,
    private val rpcClient: AccountStateStore,
    private val accountId: String,
    private val onBack: () -> Unit,
    private val onDeleteAccount: () -> Unit,
    private val onMessage: (String) -> Unit,
    private val strings: StringResolver,
) : ComponentContext by componentContext, SettingsScope {

    private val logger = Logger.withTag("AccountComponent")
    /**
     * This scope is tied to the component lifecycle, so launched work is cancelled when the
     * component is destroyed.
     */
    private val scope = componentContext.coroutineScope()
    private val store = SettingsStore()
    private val purchaseManager = PaywallViewModel(store)
    private val deviceId = DeviceId.getOrCreate()
    private val mutableState = MutableStateFlow(AccountState())

    /** Current state. */
    val state: StateFlow<AccountState> = mutableState

    private val mutableScreen = MutableStateFlow(Screen.MAIN)
    private val screen: StateFlow<Screen> = mutableScreen

    private val backCallback = BackCallback { navigateBack() }

    /** Whether [backCallback] is currently registered with the back handler. */
    private var backRegistered = false

    private val userProfile = DebouncedSaver<UserProfileDto>(scope, DEBOUNCE_MILLIS)
    private val businessProfile = DebouncedSaver<BusinessProfileDto>(scope, DEBOUNCE_MILLIS)

    /** Current settings sub-screen. */
    override fun getScreenFlow(): StateFlow<Screen> = screen

    /** Clears a shown error, keeping the content underneath. */
    override fun clearError() {
        // This does nothing unless an error is currently shown.
        val current = mutableState.value as? AccountState.ErrorState ?: return
        mutableState.value = current.contentState()
    }

    /** Back behaviour for the hosting shell. */
    override fun onBack() = onBack.invoke()

    /** Switches the settings sub-screen, registering or releasing the handler. */
    override fun navigateTo(target: Screen) {
        // Leaving the profile page flushes any edit still waiting out the debounce, so it is saved
        // before the page goes away.
        if (mutableScreen.value == Screen.PROFILE && target != Screen.PROFILE) {
            clearProfiles()
        }
        mutableScreen.value = target
        if (target == Screen.MEMORIES) {
            loadMemories()
        }
        // Back presses are intercepted only on sub-screens. On MAIN the callback is released so
        // the host shell handles back.
        val needed = target != Screen.MAIN
        // The flag stops the same callback from being registered twice or unregistered when it was
        // never registered.
        if (needed != backRegistered) {
            if (needed) {
                backHandler.register(backCallback)
            } else {
                backHandler.unregister(backCallback)
            }
            backRegistered = needed
        }
    }

    /** Steps back through the sub-screen hierarchy. */
    override fun navigateBack() {
        when (mutableScreen.value) {
            Screen.MAIN -> onDeleteAccount.invoke()
            Screen.MEMORIES, Screen.IMPORT -> navigateTo(Screen.PROFILE)
            Screen.PROFILE, Screen.ABOUT, Screen.APPEARANCE -> navigateTo(Screen.MAIN)
        }
    }

    /**
     * Loads the signed-in user's statistics profile.
     *
     * Fire-and-forget: on any failure the profile stays null and the page
     * shows its empty state, so a bad response is logged instead of
     * surfacing an error.
     */
    private fun loadProfile() {
        scope.launch {
            try {
                val method = "profile.get"
                // The request id is "rpc-" followed by a random non-negative Long.
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = JsonObject(emptyMap()),
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                val httpResponse = rpcClient.postRpc(method, request, true)
                // The boot header is recorded before the status check, so it is captured even from
                // a failed response.
                rpcClient.updateServerBoot(httpResponse.headers["X-Sharpshooter-Boot"])
                httpResponse.ensureSuccess(rpcClient, method)
                // The body is read and parsed on the IO dispatcher, off the caller's thread.
                val body = withContext(io) {
                    EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                }
                val response = EngineJson.json.decodeFromJsonElement(
                    ClientJsonRpcResponse.serializer(),
                    body,
                )
                val error = response.error
                if (error != null) {
                    // An unauthorized error calls the client's handler before the exception is
                    // built and reported.
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        rpcClient.handleUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // The error's data is read from the raw body rather than from the decoded
                    // response. It is null when the body has no error.data object.
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception = RpcException(
                        code = code,
                        httpStatus = null,
                        rpcCode = error.code,
                        message = describeRpcError(code, error.message, null, method, data),
                        serverMessage = error.message,
                        data = data,
                    )
                    exception.reportTo(rpcClient)
                    throw exception
                }
                val profile = withContext(io) {
                    // A missing result is decoded from JsonNull, so any failure from an empty
                    // result goes through the same catch below as other errors.
                    EngineJson.json.decodeFromJsonElement<UserProfileDto>(response.result ?: JsonNull)
                }
                // A pending local save is newer than this fetch by
                // definition - never clobber fresh user input.
                if (userProfile.pending() == null) {
                    applyState { state -> state.copy(profile = profile) }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that destroying the component cancels the request
                // instead of logging a failure.
                throw e
            } catch (e: Exception) {
                // Logged, not surfaced: the profile page degrades to its
                // empty-profile state without this data.
                logger.w("profile.get failed, the profile page starts empty: ${e.message}")
            }
        }
    }

    /** Records a profile edit locally and persists it after a settling pause. */
    override fun setUserProfile(updated: UserProfileDto) {
        // The UI shows the edit at once. Persisting it is left to the debounced saver.
        applyState { state -> state.copy(profile = updated) }
        userProfile.setPending(updated)
    }

    /** Records a business-profile edit locally and persists it after a settle pause. */
    override fun setBusinessProfile(updated: BusinessProfileDto) {
        applyState { state -> state.copy(business = updated) }
        businessProfile.setPending(updated)
    }

    /** Persists any pending edit immediately for both cards. */
    private fun clearProfiles() {
        userProfile.flush()
        businessProfile.flush()
    }

    /**
     * Shows an error, keeping the current content underneath.
     */
    private fun reportError(operation: String, e: Exception, fallback: UiString) {
        logger.w("$operation failed: ${e.message}")
        // An error that is already showing is unwrapped to its content first, so errors never
        // nest. If the state holds no content at all, the failure is only logged.
        val content = mutableState.value as? AccountState.ContentState
            ?: (mutableState.value as? AccountState.ErrorState)?.contentState()
            ?: return
        mutableState.value = AccountState.ErrorState(
            ErrorMapper.map(e, fallback).resolve(strings),
            content,
            (e as? RpcException)?.details ?: emptyList(),
        )
    }

    private companion object {
        /**
         * Settling pause, in milliseconds, before a profile edit is persisted.
         */
        const val DEBOUNCE_MILLIS = 800L
    }
}
