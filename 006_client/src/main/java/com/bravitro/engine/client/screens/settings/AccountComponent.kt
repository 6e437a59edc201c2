/*
 * Runs the settings screens: one AccountState flow holds what the screens show, seeded from local
 * SettingsStore values and then patched by JSON-RPC replies and user actions. Requests built in
 * this class follow one sequence: dispatch the request through rpcClient, record the boot-id
 * header, call checkResponse, decode a ClientJsonRpcResponse, and turn an error member into a
 * reported, thrown ApiException. Profile and business edits are written to state at once and sent
 * later through two Debouncers, which are flushed on pause and when the profile tab is left.
 * Sub-screen changes go through setTab, which also registers the back callback off MAIN and
 * releases it on MAIN. Properties and init blocks run top to bottom, so anything touching the
 * Debouncers or the import dispatcher must come after their declarations.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.PictureSizing
import com.bravitro.engine.api.memory.MemoryDeleteRequest
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.client.audio.ConnectionState
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.toBudgetUi
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.state.formatTimestamp
import com.bravitro.engine.client.session.RpcSession
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import kotlin.time.Instant
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryImportRequest
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.MemoryImportSaveRequest
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.BusinessSetRequest
import com.bravitro.engine.api.profile.ProfileSetRequest
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.getCountryCode
import com.bravitro.engine.client.getLanguageTag
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.AfkStatusHandler
import com.bravitro.engine.client.screens.chat.ProjectResolver
import com.bravitro.engine.client.solana.WalletTransactionManager
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemeState
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Decompose component for the settings screens. */
internal class AccountComponent(
    componentContext: ComponentContext,
    private val auth: AuthManager,
    internal val rpcClient: AccountStateStore,
    billingFactory: PurchaseFlowFactory,
    private val accountId: String,
    private val onBack: () -> Unit,
    private val onSignOut: () -> Unit,
    private val onDeleteAccount: () -> Unit,
    private val onOpenAfkMode: (String) -> Unit,
    private val onOpenPlayground: () -> Unit,
    private val initialScreen: Screen,
    storeName: String,
    private val strings: StringResolver,
    private val onOpenSubscription: () -> Unit = {},
    private val onMessage: (String) -> Unit = {},
    private val onRetry: () -> Unit = {},
    private val onOpenChat: (String) -> Unit = {},
) : ComponentContext by componentContext, SettingsViewModel {
    private val afkHandler = AfkStatusHandler(rpcClient)

    // Starts as null and gets whatever ProjectResolver.resolveProjectId returns for rpcClient, set
    // once from the first init block; until that coroutine finishes, readers of localeFlow see
    // null.
    private val localeState = MutableStateFlow<String?>(null)
    private val localeFlow: StateFlow<String?> = localeState.asStateFlow()

    // Every warning and error in this class goes through this tagged logger, including the failure
    // lambdas handed to both Debouncers and the non-fatal awaitReady failure.
    internal val logger = Logger.withTag("SettingsComponent")
    // Essenty's coroutineScope ties this scope to the component lifecycle, so launched work here
    // is cancelled when the component is destroyed. SupervisorJob keeps one failed child, such as
    // a memory load, from cancelling its siblings. Main means state updates start on the main
    // thread; body decoding is moved to io or defaultDispatcher.
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    // Local key-value storage under storeName. The keys written here are settings_theme_mode,
    // settings_country and the settings_image_default_* keys; settings_ui_language is only read,
    // once, for the initial state.
    private val store = SettingsStore(storeName, Settings())
    // Read once at construction. A null value makes applyAfkMode close the confirmation without
    // persisting anything, and leaves deviceLabel empty.
    private val deviceId: String? = rpcClient.currentAccountId()
    // Built with this component's scope and string resolver, so its coroutines share this
    // component's lifecycle; paywallViewModel() always returns this one instance.
    private val purchaseViewModel: PaywallViewModel = billingFactory.createFlow(scope, strings)
    // A null ThemeMode is stored by removing this key, so the next read of it gives null again.
    private val themeModeKey = "settings_theme_mode"

    // getStringOrNull yields null when nothing is stored, and fromName receives that null. The
    // value is read once and seeds both the initial appearance and ThemeState in the first init
    // block.
    private val persistedThemeMode: ThemeMode? =
        ThemeMode.fromName(store.getStringOrNull(themeModeKey))

    // The screen starts as Content built synchronously from storage and the device, never as
    // Loading. This initializer reads store, deviceId and rpcClient through loadAfkFlag, so it
    // must stay below those declarations; moved above them, it would read fields that are not yet
    // set. uiLanguage and outputLanguage are later replaced by the flows collected in init.
    private val _state =
        MutableStateFlow<AccountState>(
            AccountState.Content(
                account = accountId,
                appearance = persistedThemeMode,
                enhancedImages = loadAfkFlag(),
                uiLanguage = store.getStringOrNull("settings_ui_language").orEmpty(),
                deviceCountry = getCountryCode(),
                country = store.getStringOrNull("settings_country").orEmpty(),
                deviceLocale = getLanguageTag(),
                imageDefaultSize = ImageSettings.defaultSize(store),
                imageDefaultShape = ImageSettings.defaultShape(store),
                imageDefaultFormat = ImageSettings.defaultFormat(store, loadAfkFlag()),
                imageTransparentBackground = ImageSettings.hasDefaultBackground(store),
            )
        )

    // Read-only view for the UI; every write in this class goes through _state, mostly via
    // updateState.
    override val state: StateFlow<AccountState> = _state.asStateFlow()

    /** Away mode as the monitor last reported it. */
    private val _afkMode = MutableStateFlow(false)
    // Stays false unless the wallet check in init succeeds. After that it follows AfkModeMonitor,
    // and a null status or an inactive one both read as false.
    val afkMode: StateFlow<Boolean> = _afkMode.asStateFlow()
    // Fixed at construction and never updated here; it holds an empty string when deviceId is
    // null.
    val deviceLabel: StateFlow<String> = MutableStateFlow(deviceId.orEmpty())

    // This block runs before the properties declared below it (_screen, the back callback, the
    // Debouncers, the import dispatcher) are initialised. Calls that touch those properties
    // therefore belong in the second init block, not here.
    init {
        scope.launch {
            // Runs asynchronously; localeState stays null until resolveProjectId returns.
            localeState.value = ProjectResolver.resolveProjectId(rpcClient)
        }

        // Pushes the stored choice, possibly null, into the global theme when settings open, so
        // the theme matches what the appearance screen shows.
        ThemeState.setModeState(persistedThemeMode)

        scope.launch {
            // This collector lives as long as the scope. Each emitted tag replaces outputLanguage
            // through updateState, so it also reaches the content kept inside an Error state, but
            // is dropped while the state is Loading.
            AppSettings.selectedProfileFlow.collect { tag ->
                updateState { it.copy(outputLanguage = tag) }
            }
        }
        scope.launch {
            // A null language becomes an empty string, the same default the initial state uses
            // when settings_ui_language is unset; the first emission overrides that stored value.
            LanguageSettings.languageFlow.collect { language ->
                updateState { it.copy(uiLanguage = language?.code.orEmpty()) }
            }
        }

        // The check runs off the main thread; the status is observed only when it passes.
        scope.launch {
            val configured = withContext(Dispatchers.Default) {
                WalletTransactionManager.isWalletConfigured()
            }
            if (!configured) {
                return@launch
            }
            // Reached only after the wallet check passes; from then on this coroutine stays on the
            // monitor's status until the scope ends.
            AfkModeMonitor.afkModeStatus.collect { status ->
                _afkMode.value = status?.isActive == true
            }
        }

        // The first budget request starts at construction. onRefreshAllowance and selectNickname
        // (after a failed load) run the same request again.
        loadBudgetStatus()

        scope.launch {
            try {
                // The result of awaitReady is not used. Only a failure is observed, and a failure
                // other than cancellation is logged as a warning and changes no state.
                rpcClient.awaitReady()
            } catch (e: CancellationException) {
                // Rethrown ahead of the general Exception catch, which would otherwise swallow
                // coroutine cancellation and log it as a failure; the same order is kept in every
                // try block below.
                throw e
            } catch (e: Exception) {
                logger.w("afk.status load failed (non-fatal): ${e.message}")
            }
        }
    }

    private val cachedReadyState: StateFlow<Boolean> = rpcClient.cachedReadyState

    // Starts at MAIN even when initialScreen differs. The second init block then moves to
    // initialScreen through setTab, so that the back callback is registered too.
    private val _screen = MutableStateFlow(Screen.MAIN)
    private val screen: StateFlow<Screen> = _screen.asStateFlow()

    // Sends system back to navigateBack. It is registered only while the screen is not MAIN, as
    // tracked by backRegistered.
    private val backCallback = BackCallback { navigateBack() }

    /** Whether [backCallback] is currently registered with the back handler. */
    private var backRegistered = false

    // Holds the latest user-profile edit and sends it with profile.set after
    // PROFILE_SYNC_DEBOUNCE_MS (800 ms). It is driven through setPending, sendNow, flush and
    // pending. The send lambda never touches state, because setUserProfile has already written the
    // edit locally; failures reach the second lambda, which only logs.
    private val userProfileManager =
        Debouncer<UserProfileDto>(
            scope,
            PROFILE_SYNC_DEBOUNCE_MS,
            { dto ->
                val client = rpcClient
                val method = "profile.set"
                // The DTO is wrapped in ProfileSetRequest before encoding; the import parse and
                // save calls encode their request objects directly.
                val params = EngineJson.json.encodeToJsonElement(ProfileSetRequest.serializer(), ProfileSetRequest(dto))
                // The id is "rpc-" followed by a random non-negative Long below Long.MAX_VALUE,
                // for example "rpc-42"; every request in this class builds its id the same way.
                val request =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                // This call passes true as the fourth argument, as do budget.status, profile.get
                // and the import requests; business.get, memory.list and the memory requests pass
                // false.
                val httpResponse = dispatchWithRetry(client, method, request, true)
                // The boot id from the X-Sharpshooter-Boot header is handed over before
                // checkResponse, so it is recorded even when that check throws. A missing header
                // passes null.
                client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                // Runs before the body is read, so a reply rejected here never reaches JSON
                // decoding.
                checkResponse(httpResponse, client, method)
                // The body is read on io as a generic JsonElement; the raw element is kept so the
                // error data can be taken from it below.
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                // A JSON-RPC error member becomes an exception; the result is used only when no
                // error is present.
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Only an unauthorized code notifies the client of a session change, and
                        // it does so before the exception is built and thrown.
                        client.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // Read from the raw JSON at error.data. A body that is not an object, or lacks
                    // either key, gives null.
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The HTTP status is passed as null because the failure came from the RPC
                    // error member, not from the HTTP layer.
                    val exception =
                        ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    // The exception goes to reportRefusal first, and the throw then ends this
                    // send.
                    reportRefusal(exception, client)
                    throw exception
                }
                // The raw result, possibly null, is the lambda's value; nothing here decodes it.
                withContext(io) { response.result }
            },
            { e -> logger.w("profile.set failed: ${e.message}") },
        )

    // Same request sequence as userProfileManager, but for business.set with BusinessSetRequest.
    // The two Debouncers are separate, so a user edit and a business edit each keep their own
    // pending value and are sent independently.
    private val businessProfileManager =
        Debouncer<BusinessProfileDto>(
            scope,
            PROFILE_SYNC_DEBOUNCE_MS,
            { dto ->
                val client = rpcClient
                val method = "business.set"
                val params = EngineJson.json.encodeToJsonElement(BusinessSetRequest.serializer(), BusinessSetRequest(dto))
                val request =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                val httpResponse = dispatchWithRetry(client, method, request, true)
                // Boot id is recorded before checkResponse, as in profile.set.
                client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unauthorized replies notify the client before the exception is thrown,
                        // as for profile.set.
                        client.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    // Reported and then thrown, so the failure ends this send.
                    reportRefusal(exception, client)
                    throw exception
                }
                withContext(io) { response.result }
            },
            { e -> logger.w("business.set failed: ${e.message}") },
        )

    // The import flow works through the five callbacks passed here: parse, save, load, applyFields
    // and onMemoriesSaved. It is exposed unchanged through importActions.
    private val dispatcher: ImportActions =
        MemoryImportViewModel(
            scope = scope,
            parse = { request: MemoryImportRequest ->
                try {
                    // The try around this request catches only ApiException; other failures, such
                    // as a null result, pass through to MemoryImportViewModel untouched.
                    val client = rpcClient
                    val method = "memory.import.parse"
                    // The import request is encoded as it is, with no wrapper, unlike profile.set
                    // and business.set.
                    val params = EngineJson.json.encodeToJsonElement(MemoryImportRequest.serializer(), request)
                    val rpcRequest =
                        ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                    // Uses the same request sequence as the profile writers; parse passes true as
                    // the fourth argument.
                    val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                    client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                    checkResponse(httpResponse, client, method)
                    val body = withContext(io) { httpResponse.body<JsonElement>() }
                    val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                    response.error?.let { error ->
                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            // Unauthorized replies notify the client before the exception is
                            // built.
                            client.onSessionChanged()
                        }
                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                        val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val exception =
                            ApiException(
                                code,
                                null,
                                error.code,
                                describeError(code, error.message, null, method, data),
                                serverMessage = error.message,
                                data = data,
                            )
                        // This first report happens for every RPC error reply to
                        // memory.import.parse.
                        reportRefusal(exception, client)
                        throw exception
                    }
                    withContext(io) {
                        // A reply with neither error nor result fails here with
                        // IllegalArgumentException. That is not an ApiException, so the catch
                        // below skips it.
                        EngineJson.json.decodeFromJsonElement(
                            MemoryImportResponse.serializer(),
                            requireNotNull(response.result),
                        )
                    }
                } catch (e: ApiException) {
                    // Only ApiException is intercepted. It is reported with the extra flag when
                    // shouldReport is set, then rethrown unchanged.
                    if (e.isGenericCategoryError) {
                        // An ApiException thrown by the error branch above has already been passed
                        // to reportRefusal once. When isGenericCategoryError holds, it is passed
                        // again, this time with the third argument true.
                        reportRefusal(e, rpcClient, true)
                    }
                    throw e
                }
            },
            save = { request: MemoryImportSaveRequest ->
                val client = rpcClient
                val method = "memory.import.save"
                val params = EngineJson.json.encodeToJsonElement(MemoryImportSaveRequest.serializer(), request)
                val rpcRequest =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unauthorized replies notify the client first, as in parse.
                        client.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    // Reported and rethrown; save has no catch of its own, so the exception goes
                    // on to MemoryImportViewModel.
                    reportRefusal(exception, client)
                    throw exception
                }
                withContext(io) {
                    // A reply with no error and a null result fails requireNotNull with
                    // IllegalArgumentException, which also goes on to MemoryImportViewModel.
                    EngineJson.json.decodeFromJsonElement(
                        MemoryImportSaveResponse.serializer(),
                        requireNotNull(response.result),
                    )
                }
            },
            load = {
                // Push unsaved edits before reading the profiles back.
                userProfileManager.pending?.let { userProfileManager.sendNow(it) }
                businessProfileManager.pending?.let { businessProfileManager.sendNow(it) }

                val userClient = rpcClient
                val userMethod = "profile.get"
                val userParams: JsonElement = JsonObject(emptyMap())
                val userRequest =
                    ClientJsonRpcRequest(
                        method = userMethod,
                        params = userParams,
                        id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                    )
                val userHttpResponse = dispatchWithRetry(userClient, userMethod, userRequest, true)
                userClient.setBootId(userHttpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(userHttpResponse, userClient, userMethod)
                val userBody = withContext(io) { userHttpResponse.body<JsonElement>() }
                val userResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), userBody)
                userResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // An error reply to profile.get throws here, so load stops before
                        // business.get is ever sent.
                        userClient.onSessionChanged()
                    }
                    // Same error construction as the other requests, but built from userBody and
                    // userMethod.
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // Read from the raw profile.get body at error.data; a missing path gives null.
                    val data = ((userBody as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, userMethod, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    // Reported before the throw, as in every request here.
                    reportRefusal(exception, userClient)
                    throw exception
                }
                val user =
                    withContext(io) {
                        // A null result gives a null user, which the last line of load turns into
                        // an empty UserProfileDto.
                        userResponse.result?.let {
                            // Decoded on io, like the raw body.
                            EngineJson.json.decodeFromJsonElement(UserProfileDto.serializer(), it)
                        }
                    }

                val businessClient = rpcClient
                val businessMethod = "business.get"
                val businessParams: JsonElement = JsonObject(emptyMap())
                val businessRequest =
                    ClientJsonRpcRequest(
                        method = businessMethod,
                        params = businessParams,
                        id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                    )
                val businessHttpResponse = dispatchWithRetry(businessClient, businessMethod, businessRequest, true)
                businessClient.setBootId(businessHttpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(businessHttpResponse, businessClient, businessMethod)
                val businessBody = withContext(io) { businessHttpResponse.body<JsonElement>() }
                val businessResponse =
                    EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), businessBody)
                businessResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // An unauthorized business.get reply notifies the client after profile.get
                        // has already succeeded.
                        businessClient.onSessionChanged()
                    }
                    // Same error construction, built from businessBody and businessMethod.
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // Read from the raw business.get body; a missing path gives null.
                    val data = ((businessBody as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, businessMethod, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    // Reported and then thrown, so load fails as a whole even though the user
                    // profile has already been fetched.
                    reportRefusal(exception, businessClient)
                    throw exception
                }
                val business =
                    withContext(io) {
                        // A null result gives null here, so load returns an empty
                        // BusinessProfileDto.
                        businessResponse.result?.let {
                            // Decoded on io.
                            EngineJson.json.decodeFromJsonElement(BusinessProfileDto.serializer(), it)
                        }
                    }

                (user ?: UserProfileDto()) to (business ?: BusinessProfileDto())
            },
            applyFields = { user: UserProfileDto?, business: BusinessProfileDto? ->
                if (user != null) {
                    // The imported user profile is shown first and then sent through sendNow, not
                    // setPending, so it is not held back by the 800 ms delay.
                    updateState { it.copy(profile = user) }
                    // Called after the state update, so the UI shows the imported fields even
                    // while the send is still running.
                    userProfileManager.sendNow(user)
                }
                if (business != null) {
                    // Business fields are applied the same way, and only when the import returned
                    // them.
                    updateState { it.copy(business = business) }
                    // Sent through sendNow, as for the user profile.
                    businessProfileManager.sendNow(business)
                }
            },
            onMemoriesSaved = ::loadMemories,
        )

    init {
        // Runs here and not in the first init because loadProfile reads
        // userProfileManager.pending, which does not exist until the declarations above have run.
        loadProfile()
        // Starts a separate business.get request, independent of loadProfile.
        loadBusinessProfile()
        // The first memory list load.
        loadMemories()

        // MAIN needs no setTab: _screen already starts there and no back callback is needed.
        if (initialScreen != Screen.MAIN) {
            // For initialScreen MEMORIES, setTab starts a second loadMemories right after the one
            // above, so two memory.list requests run and the later reply wins.
            setTab(initialScreen)
        }

        // Flush pending writes when the user navigates away or backgrounds the app.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                // onPause covers both leaving the screen and sending the app to the background, so
                // pending profile edits are not kept waiting for the delay.
                override fun onPause() {
                    // Flushes user first, then business.
                    flushPendingSaves()
                }
            },
        )
    }

    // Always returns the one instance created at construction.
    fun paywallViewModel(): PaywallViewModel = purchaseViewModel

    // Asks rpcClient for its session on every call; nothing is cached here.
    fun session(): RpcSession = rpcClient.session()

    fun refreshSession() {
        scope.launch {
            // Runs in the component scope, so a refresh still in flight is cancelled with the
            // component.
            session().refresh()
        }
    }

    // Compare-and-set loop, so `transform` may run more than once under contention and must have
    // no side effects. An Error keeps its content updated underneath the error.
    internal fun updateState(transform: (AccountState.Content) -> AccountState.Content) {
        // Each pass reads the current value, builds the next one and retries if another writer
        // changed the flow in between.
        while (true) {
            val current = _state.value
            // Content is transformed directly; an Error keeps its message while its content is
            // transformed.
            val next = when (current) {
                is AccountState.Content -> transform(current)
                is AccountState.Error -> current.copy(content = transform(current.content))
                // Loading has no content, so any update made while loading is dropped, not queued.
                // Example: a language emission during signOut is lost, because next equals current
                // and the compare-and-set succeeds at once.
                AccountState.Loading -> current
            }
            // Succeeds only if the flow still holds current; otherwise the loop runs again against
            // the newer value.
            if (_state.compareAndSet(current, next)) return
        }
    }

    fun retry() {
        // Delegates to the constructor callback; no request is restarted here.
        onRetry()
    }

    override fun onOpenPlanAndCredits() {
        // Delegates to the constructor callback.
        onOpenSubscription()
    }

    override fun onRefreshAllowance() {
        // Runs the full budget request again. Overlapping runs are not merged, so each run writes
        // its own result when it finishes.
        loadBudgetStatus()
    }

    // Fetches budget.status and turns it into usage and a one-line allowance summary. Any failure
    // leaves the last usage and sets allowanceError; success clears that error.
    fun loadBudgetStatus() {
        scope.launch {
            try {
                val method = "budget.status"
                val params: JsonElement = JsonObject(emptyMap())
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                )
                // Passes true as the fourth argument, as the profile writers do.
                val httpResponse = dispatchWithRetry(rpcClient, method, request, true)
                // Boot id recorded before checkResponse.
                rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, rpcClient, method)
                // Read as a JsonElement on io, so the raw body is available for the error data.
                val json = withContext(io) { httpResponse.body<JsonElement>() }
                val rpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), json)
                rpcResponse.error?.let { body ->
                    if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unauthorized replies notify the client before the exception is built.
                        rpcClient.onSessionChanged()
                    }
                    // Looked up again with the same arguments as the check above.
                    val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                    // Taken from the raw reply at error.data, or null when that path is missing.
                    val errorData = ((json as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The exception is reported through also before the throw, then caught by the
                    // general catch below, which shows ALLOWANCE_REFRESH_FAILED.
                    throw ApiException(
                        errorCode = code,
                        httpStatus = null,
                        rpcCode = body.code,
                        message = describeError(code, body.message, null, method, errorData),
                        serverMessage = body.message,
                        data = errorData,
                    ).also { reportRefusal(it, rpcClient) }
                }
                // A missing result is decoded from JsonNull. A class serializer cannot read
                // JsonNull, so that case throws and ends in the failure branch.
                val response = withContext(io) {
                    EngineJson.json.decodeFromJsonElement(
                        BudgetStatusResponse.serializer(),
                        rpcResponse.result ?: JsonNull,
                    )
                }
                // Usage is kept only when subscriptionPeriod is true; otherwise it becomes null
                // and the summary below becomes null too.
                val subscriptionUsage: Usage? = response.takeIf { it.subscriptionPeriod }?.let(::toBudgetUi)
                val usage = response.usage
                // Usage reported by the server takes precedence. Otherwise the percentage comes
                // from allocationPercent of reservedUsd, and toInt drops any fraction, so 37.9
                // becomes 37.
                val reservedPercent = if (usage != null) {
                    usage.reservedPercent
                } else {
                    response.allocationPercent(response.reservedUsd)?.toInt()
                }
                // The epoch milliseconds become an ISO instant string, which formatTimestamp then
                // formats. This is computed even when the summary ends up null.
                val reset = formatTimestamp(
                    Instant.fromEpochMilliseconds(response.cycleResetEpochMs).toString()
                )
                // Only a subscription with a plan gets a summary line.
                val fetchedAllowance =
                    if (subscriptionUsage?.planName == null) {
                        // No plan name means no summary, even when a renewal is pending or an
                        // amount is reserved.
                        null
                    } else if (response.renewalPendingUntilEpochMs != null) {
                        // A pending renewal takes precedence over any reserved percentage.
                        strings.resolve(UiString.SUBSCRIPTION_RENEWAL_PENDING)
                    } else if ((reservedPercent ?: 0) > 0) {
                        // Example: plan set, no pending renewal, reservedPercent 25, so the
                        // summary is ALLOWANCE_RESERVED filled with 25 and the formatted reset
                        // time.
                        strings.resolve(UiString.ALLOWANCE_RESERVED, reservedPercent ?: 0, "$reset")
                    } else {
                        // A null or zero reserved percentage shows no summary.
                        null
                    }
                // Success clears any earlier allowanceError and replaces usage, even with null.
                updateState { current ->
                    current.copy(
                        usage = subscriptionUsage,
                        allowanceSummary = fetchedAllowance,
                        allowanceError = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Non-cancellation failures are logged, and the state is updated below.
                logger.w("budget.status failed: ${e.message}")
                // Only the summary and the error change; the previous usage is kept.
                updateState { current ->
                    current.copy(
                        allowanceSummary = null,
                        allowanceError = strings.resolve(UiString.ALLOWANCE_REFRESH_FAILED),
                    )
                }
            }
        }
    }

    /** Sets away mode on the server; a failure is logged and shown as an error over the content. */
    override fun onAfkToggle(enabled: Boolean) {
        // Success changes no state here; afkMode changes only through the AfkModeMonitor collector
        // started in init.
        scope.launch {
            try {
                // The requested mode goes to the server as it is.
                rpcClient.setAwayMode(enabled)
            } catch (e: CancellationException) {
                // Cancellation is rethrown, so it never turns into an error state.
                throw e
            } catch (e: Exception) {
                // Logged before the Error state is built below.
                logger.w { "afk.setMode failed: ${e.message}" }
                // With no content loaded there is nothing to wrap in an Error, so the failure
                // is only logged.
                val current = when (val value = _state.value) {
                    is AccountState.Content -> value
                    is AccountState.Error -> value.content
                    is AccountState.Loading -> return@launch
                }
                // The Error keeps the last content, so the screen can still show the settings
                // behind the message.
                _state.value = AccountState.Error(
                    strings.resolve(
                        UiString.AFK_CHANGE_FAILED,
                        NoticeFactory.messageFor(e, UiText.AFK_SERVER_UNAVAILABLE).resolve(strings),
                    ),
                    current,
                )
            }
        }
    }

    // Saves the mode, updates the screen state and then the global theme; all three run
    // synchronously on the calling thread.
    override fun onThemeModeChanged(mode: ThemeMode?) {
        // Null removes the key, so the next construction reads null and the theme follows the
        // default.
        if (mode == null) store.remove(themeModeKey) else store.putString(themeModeKey, mode.name)
        // Dropped if the state is Loading, while the store write above still takes effect.
        updateState { it.copy(appearance = mode) }
        // Runs after the state update, so the theme follows the stored choice even when the update
        // was dropped.
        ThemeState.setModeState(mode)
    }

    override fun onEnhancedImagesChanged(enabled: Boolean) {
        // Turning enhanced images on goes through the confirmation and is applied by
        // onEnhancedImagesConfirmed. Turning it off applies at once.
        if (enabled) updateState { it.copy(confirmingEnhanced = true) } else applyAfkMode(false)
    }

    override fun onEnhancedImagesConfirmed() {
        // Called once the user accepts the confirmation; applyAfkMode closes it afterwards.
        applyAfkMode(true)
    }

    override fun onEnhancedImagesDismissed() {
        // Closes the dialog without touching storage or the server.
        updateState { it.copy(confirmingEnhanced = false) }
    }

    // Asks the server through rpcClient.record, stores the result locally, then re-reads the
    // stored flag into state.
    private fun applyAfkMode(enabled: Boolean) {
        // Without a device id nothing is persisted, and the confirmation is just closed.
        val deviceId = deviceId ?: run {
            updateState { it.copy(confirmingEnhanced = false) }
            return
        }
        scope.launch {
            try {
                // isTrialMode is read once per call, when the coroutine starts.
                val offered = rpcClient.isTrialMode
                // record receives enabled only when offered is true. Example: enabling with
                // isTrialMode false sends record(false). Its return value, together with offered,
                // is written through writePictureFlag.
                PictureSettings.writePictureFlag(store, deviceId, rpcClient.record(enabled && offered), offered)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // reportError turns the state into an Error. The updateState that follows still
                // runs on the content inside that Error, so the confirmation closes and the flag
                // is refreshed.
                reportError("account.record", e, UiText.RPC_ERROR_GENERIC)
            }
            // Re-read the stored flag whether or not the server call succeeded.
            updateState { copyWithAfk(it, loadAfkFlag()).copy(confirmingEnhanced = false) }
        }
    }

    // Reads the flag for the current deviceId, which may be null, and isTrialMode. It is called
    // while _state is being built, so it depends on store and deviceId being set first.
    private fun loadAfkFlag(): Boolean {
        return PictureSettings.readPictureFlag(store, deviceId, rpcClient.isTrialMode)
    }

    private fun copyWithAfk(base: AccountState.Content, afk: Boolean): AccountState.Content {
        // The default image format depends on the enhanced flag, so it is recomputed whenever the
        // flag changes.
        return base.copy(enhancedImages = afk, imageDefaultFormat = ImageSettings.defaultFormat(store, afk))
    }

    fun selectNickname(name: String) {
        // The nickname is saved to the store synchronously; AccountState holds no nickname field.
        AppSettings.saveNickname(store, name)
        // Retry the budget load if it had failed before. Loading never does.
        val hasBudgetError = when (val current = _state.value) {
            is AccountState.Content -> current.allowanceError != null
            is AccountState.Error -> current.content.allowanceError != null
            else -> false
        }
        if (hasBudgetError) loadBudgetStatus()
    }

    // State is not touched here. The selectedProfileFlow collector started in init writes
    // outputLanguage once the new tag is emitted.
    fun selectLanguage(tag: String) {
        AppSettings.setSelectedProfile(tag)
    }

    fun selectCountry(country: String) {
        // Stored first; the state update that follows is dropped while the state is Loading.
        store.putString("settings_country", country)
        // Both the stored value and the shown value are the raw country string passed in.
        updateState { it.copy(country = country) }
    }

    fun setImageDefaultSize(size: String) {
        // Stored and shown as the string passed in; no check against the allowed sizes happens
        // here.
        store.putString("settings_image_default_size", size)
        updateState { it.copy(imageDefaultSize = size) }
    }

    fun setImageDefaultShape(shape: AspectRatio) {
        // The shape's id is stored, and ImageSettings.defaultShape reads it back when the next
        // component is created.
        store.putString("settings_image_default_shape", shape.id)
        updateState { it.copy(imageDefaultShape = shape) }
    }

    fun setImageDefaultFormat(format: String) {
        // Applies until the enhanced flag changes, because copyWithAfk then recomputes
        // imageDefaultFormat from the store.
        store.putString("settings_image_default_format", format)
        updateState { it.copy(imageDefaultFormat = format) }
    }

    override fun onImageTransparentBackgroundChanged(enabled: Boolean) {
        // Enabled stores ImageSettings.defaultBackground; disabled stores the first entry of
        // PictureSizing.backgrounds. State keeps only the boolean.
        store.putString(
            "settings_image_default_background",
            if (enabled) ImageSettings.defaultBackground else PictureSizing.backgrounds.first(),
        )
        // Shown at once, even before the store write is read back anywhere.
        updateState { it.copy(imageTransparentBackground = enabled) }
    }

    override fun onVoiceInputChanged(mode: VoiceInputMode) {
        // The mode goes straight to ConnectionState; AccountState does not hold it.
        ConnectionState.setMode(mode)
    }

    fun signOut() {
        // Loading means a sign-out is already running (it is set below), so a repeated call
        // is ignored. The previous content is kept so a failure can restore it.
        val current = when (val value = _state.value) {
            is AccountState.Content -> value
            is AccountState.Error -> value.content
            is AccountState.Loading -> return
        }
        // Set synchronously, before the launch, so a second call made right away sees Loading and
        // returns.
        _state.value = AccountState.Loading
        scope.launch {
            try {
                // The steps run in order, and a failure in any of them skips the rest. On success
                // the state stays Loading, because onSignOut leaves the screen.
                rpcClient.removeAccount()
                auth.signOut()
                onSignOut()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Restores the content captured before Loading, with the failure message on top.
                _state.value = AccountState.Error(
                    strings.resolve(UiString.SIGN_OUT_FAILED),
                    current,
                )
            }
        }
    }

    override fun onDeleteAccount() {
        // Deletion starts only from Content. The deletingAccount flag is set before
        // launching, so a second call made while one is in flight returns early.
        val current = _state.value as? AccountState.Content ?: return
        // The second guard rejects a call made while a deletion is already marked as running.
        if (current.deletingAccount) return
        // Marked before the launch, so the flag is already set for any call that comes right
        // after.
        updateState { it.copy(deletingAccount = true) }
        scope.launch {
            try {
                // Must finish without throwing before the deletion callback runs.
                deleteAccount(rpcClient, auth, strings, logger)

                // Reached only after deleteAccount returns normally.
                onDeleteAccount.invoke()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Logged with the exception, unlike the warnings elsewhere in this class.
                logger.e(e) { "account.delete failed" }
                // Resetting deletingAccount allows another attempt. A null or blank message
                // becomes null, so no empty error text is shown.
                updateState {
                    it.copy(deletingAccount = false, deleteAccountError = e.message?.takeIf { m -> m.isNotBlank() })
                }
            }
        }
    }

    /** Current settings sub-screen. */
    fun getScreenFlow(): StateFlow<Screen> = screen

    // Returns the same flow as getScreenFlow.
    override fun getScreenState(): StateFlow<Screen> = screen

    /** Clears a shown error, keeping the content underneath. */
    fun clearError() {
        // Does nothing unless an Error is shown; Loading and Content stay as they are.
        val current = _state.value as? AccountState.Error ?: return
        _state.value = current.content
    }

    /** Back behaviour for the hosting shell. */
    override fun onBack() = onBack.invoke()

    // The getter returns the one MemoryImportViewModel built at construction.
    override val importActions: ImportActions get() = dispatcher

    /** Switches the settings sub-screen, registering or releasing the handler. */
    override fun setTab(target: Screen) {
        // Pending edits are sent when PROFILE is left, before _screen changes, so the flush
        // happens even if the new screen loads something.
        if (_screen.value == Screen.PROFILE && target != Screen.PROFILE) {
            flushPendingSaves()
        }
        // Set before the memory load and the back-handler change.
        _screen.value = target
        // Each entry to MEMORIES reloads the list from the server.
        if (target == Screen.MEMORIES) {
            loadMemories()
        }
        // Trace: MAIN to PROFILE registers the callback; PROFILE to MEMORIES leaves it registered;
        // PROFILE to MAIN unregisters it. backRegistered keeps the callback from being registered
        // twice.
        val needed = target != Screen.MAIN
        if (needed != backRegistered) {
            if (needed) {
                // Runs only on a change from not needed to needed.
                backHandler.register(backCallback)
            } else {
                // Runs only on a change from needed to not needed.
                backHandler.unregister(backCallback)
            }
            // Updated after the handler call, so the flag matches the handler's state.
            backRegistered = needed
        }
    }

    /** Steps back through the sub-screen hierarchy; on MAIN it leaves settings. */
    fun navigateBack() {
        // Each back press goes one level up through setTab, so flushing and back-handler changes
        // apply here as well.
        when (_screen.value) {
            // On MAIN the callback is not registered, so this branch is reached only by direct
            // calls.
            Screen.MAIN -> onBack.invoke()
            // Going back to PROFILE from MEMORIES or IMPORT does not flush, because the screen
            // being left is not PROFILE.
            Screen.MEMORIES, Screen.IMPORT -> setTab(Screen.PROFILE)
            // Leaving PROFILE this way flushes pending edits through setTab.
            Screen.PROFILE, Screen.ABOUT, Screen.APPEARANCE -> setTab(Screen.MAIN)
        }
    }

    /**
     * Loads the signed-in user's statistics profile.
     *
     * Fire-and-forget: on any failure the profile stays as it is and the page
     * shows its empty state, so a bad response is logged instead of
     * surfacing an error.
     */
    private fun loadProfile() {
        // Runs at construction only; nothing else here calls it.
        scope.launch {
            // Any failure lands in the catch below, which only logs.
            try {
                // Same request sequence as the Debouncer writers, and it also passes true as the
                // fourth argument.
                val method = "profile.get"
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = JsonObject(emptyMap()),
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                // The request goes through rpcClient with retry flag true.
                val httpResponse = dispatchWithRetry(rpcClient, method, request, true)
                // Boot id recorded before checkResponse.
                rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                // A rejected reply throws before the body is read.
                checkResponse(httpResponse, rpcClient, method)
                // The body is read as text and parsed, rather than fetched with body<JsonElement>.
                val body = withContext(io) {
                    EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                }
                // Decoded into the shared response envelope.
                val response = EngineJson.json.decodeFromJsonElement(
                    ClientJsonRpcResponse.serializer(),
                    body,
                )
                val error = response.error
                if (error != null) {
                    // Unauthorized replies notify the client before the exception.
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        rpcClient.onSessionChanged()
                    }
                    // Same construction as the other error branches.
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // Error data from the raw body, or null when missing.
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception = ApiException(
                        errorCode = code,
                        httpStatus = null,
                        rpcCode = error.code,
                        message = describeError(code, error.message, null, method, data),
                        serverMessage = error.message,
                        data = data,
                    )
                    // Reported, then thrown into the catch below, which only logs.
                    reportRefusal(exception, rpcClient)
                    throw exception
                }
                val profile = withContext(io) {
                    // A null result is decoded from JsonNull, which throws, so the profile state
                    // stays unchanged and a warning is logged.
                    EngineJson.json.decodeFromJsonElement<UserProfileDto>(response.result ?: JsonNull)
                }
                // A pending local save is newer than this fetch by
                // definition - never clobber fresh user input.
                if (userProfileManager.pending == null) {
                    // Replaces the whole profile in state.
                    updateState { it.copy(profile = profile) }
                }
            } catch (e: CancellationException) {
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
        // Written to state at once, so the edit shows without waiting for the server.
        updateState { it.copy(profile = updated) }
        // Replaces any earlier pending value; it is sent after the delay, on flush, or when the
        // import load runs.
        userProfileManager.setPending(updated)
    }

    /** Records a business-profile edit locally and persists it after a settle pause. */
    override fun setBusinessProfile(updated: BusinessProfileDto) {
        // Written to state at once.
        updateState { it.copy(business = updated) }
        // Kept as pending until the delay ends or a flush happens.
        businessProfileManager.setPending(updated)
    }

    /** Persists any pending edit immediately for both cards. */
    private fun flushPendingSaves() {
        // Called from onPause and when the PROFILE tab is left.
        userProfileManager.flush()
        businessProfileManager.flush()
    }

    /**
     * Shows an error, keeping the current content underneath.
     */
    private fun reportError(operation: String, e: Exception, fallback: UiText) {
        // Logged under the operation name passed in.
        logger.w("$operation failed: ${e.message}")
        // Takes the content from a Content or an Error state; with Loading the method returns
        // after logging.
        val content = _state.value as? AccountState.Content
            ?: (_state.value as? AccountState.Error)?.content
            ?: return
        // Details come from an ApiException, and any other exception gives an empty list.
        _state.value = AccountState.Error(
            NoticeFactory.messageFor(e, fallback).resolve(strings),
            content,
            (e as? ApiException)?.details ?: emptyList(),
        )
    }

    /**
     * Fetches the business profile. A failure only logs a warning, so the
     * business section stays hidden.
     */
    private fun loadBusinessProfile() {
        // Runs at construction only; a failure leaves state unchanged.
        scope.launch {
            try {
                val method = "business.get"
                val params: JsonElement = JsonObject(emptyMap())
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                )
                // Passes false as the fourth argument, unlike profile.get.
                val httpResponse = dispatchWithRetry(rpcClient, method, request, false)
                // Boot id recorded before checkResponse.
                rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, rpcClient, method)
                // Parsed from text, as in loadProfile.
                val json = withContext(io) {
                    EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), json)
                val error = response.error
                if (error != null) {
                    // Unauthorized replies notify the client before the exception.
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        rpcClient.onSessionChanged()
                    }
                    // Same error construction as the other requests.
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // Error data from the raw body, or null.
                    val data = ((json as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception = ApiException(
                        code,
                        null,
                        error.code,
                        describeError(code, error.message, null, method, data),
                        serverMessage = error.message,
                        data = data,
                    )
                    // Reported, then thrown into the catch below.
                    reportRefusal(exception, rpcClient)
                    throw exception
                }
                val dto = withContext(io) {
                    // A null result fails requireNotNull, which is logged like any other failure.
                    EngineJson.json.decodeFromJsonElement(BusinessProfileDto.serializer(), requireNotNull(response.result))
                }
                // A profile already shown is never replaced by this fetch; the state is left
                // unchanged then.
                if ((_state.value as? AccountState.Content)?.business == null) {
                    // The check looks only at a Content state; when the state is an Error or
                    // Loading, the cast gives null and the update is attempted, reaching an
                    // Error's content through updateState.
                    updateState { it.copy(business = dto) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w("business.get failed, the business section stays hidden: " + e.message)
            }
        }
    }

    // Replaces the memory list and the full flag from memory.list. It runs at construction, on
    // each entry to MEMORIES, and after an import save.
    internal fun loadMemories() {
        // Kept in a local so the launched coroutine uses this client.
        val network = rpcClient
        scope.launch {
            try {
                val method = "memory.list"
                val params: JsonElement = JsonObject(emptyMap())
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                // Passes false as the fourth argument.
                val httpResp = dispatchWithRetry(network, method, request, false)
                // Boot id recorded before checkResponse.
                network.setBootId(httpResp.headers["X-Sharpshooter-Boot"])
                // A rejected reply throws before parsing.
                checkResponse(httpResp, network, method)
                // Parsed on defaultDispatcher, not io as the profile loads do.
                val raw = withContext(defaultDispatcher) {
                    EngineJson.json.parseToJsonElement(httpResp.bodyAsText())
                }
                // Decoded into the shared response envelope.
                val rpcResp = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                rpcResp.error?.let { err ->
                    if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unauthorized replies notify the client first.
                        network.onSessionChanged()
                    }
                    // Same error construction as the other requests.
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    // The error details sit under "error"/"data" in the raw reply.
                    val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The exception goes to reportRefusal before it is thrown, and the
                    // catch below then only logs it.
                    throw ApiException(
                        code,
                        null,
                        err.code,
                        describeError(code, err.message, null, method, data),
                        serverMessage = err.message,
                        data = data,
                    ).also { reportRefusal(error = it, client = network) }
                }
                // A null result fails requireNotNull, and the list is left as it was.
                val response = withContext(defaultDispatcher) {
                    // Parse the memory list off the main thread.
                    EngineJson.json.decodeFromJsonElement(
                        MemoryListResponse.serializer(),
                        requireNotNull(rpcResp.result),
                    )
                }
                // The list and memoriesFull are replaced together, never merged with the current
                // list.
                updateState { state ->
                    state.copy(
                        memories = response.memories,
                        memoriesFull = response.full,
                    )
                }
            } catch (cause: CancellationException) {
                // Rethrown so cancellation is not logged as a failure.
                throw cause
            } catch (cause: Exception) {
                // A failure leaves the memory controls hidden.
                logger.w("memory.list failed, the memory controls stay hidden: ${cause.message}")
            }
        }
    }

    /** Runs a memory request and applies [transform] to the current list once it succeeds. */
    private fun launchRequest(
        method: String,
        params: JsonElement?,
        transform: (List<UserMemoryDto>) -> List<UserMemoryDto>,
    ) {
        // Sends the memory request, then changes the local list with transform instead of reading
        // the reply's result.
        val network = rpcClient
        scope.launch {
            try {
                // Null params become an empty object, which clearMemories relies on.
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params ?: JsonObject(emptyMap()),
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                // Passes false as the fourth argument.
                val httpResp = dispatchWithRetry(network, method, request, false)
                // Boot id recorded before checkResponse.
                network.setBootId(httpResp.headers["X-Sharpshooter-Boot"])
                // A rejected reply throws before parsing.
                checkResponse(httpResp, network, method)
                // Parsed on defaultDispatcher.
                val raw = withContext(defaultDispatcher) {
                    EngineJson.json.parseToJsonElement(httpResp.bodyAsText())
                }
                // Only the error member is read; the result is ignored.
                val rpcResp = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                rpcResp.error?.let { err ->
                    if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unauthorized replies notify the client first.
                        network.onSessionChanged()
                    }
                    // Same error construction as the other requests.
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                    // Error data from the raw body, or null.
                    val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The exception goes to reportRefusal first, then the catch below logs
                    // it and leaves the list as it was.
                    throw ApiException(
                        code,
                        null,
                        err.code,
                        describeError(code, err.message, null, method, data),
                        serverMessage = err.message,
                        data = data,
                    ).also { reportRefusal(error = it, client = network) }
                }
                // A null list is treated as empty before transform runs, so the state ends with a
                // non-null list.
                updateState { state -> state.copy(memories = transform(state.memories.orEmpty())) }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                // The method name in the log shows which request failed.
                logger.w("$method failed, the list stays unchanged: ${cause.message}")
            }
        }
    }

    override fun deleteMemory(memoryId: String) {
        // Trace: the list holds a, b and c, deleting b leaves a and c. Every entry with a matching
        // id is removed.
        launchRequest(
            "memory.delete",
            EngineJson.json.encodeToJsonElement(
                MemoryDeleteRequest.serializer(),
                MemoryDeleteRequest(id = memoryId),
            ),
        ) { memories ->
            memories.filterNot { memory -> memory.id == memoryId }
        }
    }

    override fun clearMemories() {
        // Results in an empty list even when the list was null before.
        launchRequest("memory.clear", null) { emptyList() }
    }

    fun showMessage(message: String) {
        // Passes the text to the constructor callback as it is.
        onMessage(message)
    }

    fun addMemory(content: String, category: UserMemoryKind) {
        scope.launch {
            // addMemory returns a Result, so failures arrive through fold, not through an
            // exception.
            val result = rpcClient.addMemory(content, category)
            // A server-added memory goes in at index 0, so the list runs newest first. On failure
            // the error text goes to onMessage.
            result.fold(onSuccess = { newMem ->
                updateState { it.copy(memories = listOf(newMem) + it.memories.orEmpty()) }
            }, onFailure = { e ->
                onMessage("Failed: ${e.message}")
            })
        }
    }

    private companion object {
        /**
         * 800 ms, shared by both profile Debouncers.
         */
        const val PROFILE_SYNC_DEBOUNCE_MS = 800L
    }

    // The session id goes to the constructor callback unchanged.
    override fun openMemoryChat(sessionId: String) = onOpenChat(sessionId)
}
