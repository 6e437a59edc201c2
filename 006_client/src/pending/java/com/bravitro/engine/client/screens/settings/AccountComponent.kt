package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryImportRequest
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.MemoryImportSaveRequest
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.BusinessSetRequest
import com.bravitro.engine.api.profile.ProfileSetRequest
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.AppInfo
import com.bravitro.engine.client.CountryResolver
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseFactory
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.AfkStatusHandler
import com.bravitro.engine.client.screens.chats.LocaleRepository
import com.bravitro.engine.client.solana.WalletTransactionManager
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.AppearanceSettings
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
class AccountComponent(
    componentContext: ComponentContext,
    private val auth: SupabaseAuthManager,
    private val rpcClient: AccountStateStore,
    billingFactory: PurchaseFactory,
    private val accountId: String,
    private val onBack: () -> Unit,
    private val onSignOut: () -> Unit,
    private val onDeleteAccount: () -> Unit,
    private val onOpenAfkMode: (String) -> Unit,
    private val onOpenPlayground: () -> Unit,
    private val initialScreen: Screen,
    storeName: String,
    private val strings: StringResolver,
) : ComponentContext by componentContext, SettingsComponent {
    private val afkHandler = AfkStatusHandler(rpcClient)

    private val localeState = MutableStateFlow<String?>(null)
    private val localeFlow: StateFlow<String?> = localeState.asStateFlow()

    private val logger = Logger.withTag("SettingsComponent")
    /**
     * SupervisorJob keeps one failed child (a load, a flow collector, a debounced send) from
     * cancelling the others sharing this scope.
     */
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    private val store = SettingsStore(storeName, Settings())
    private val deviceId: String? = rpcClient.accountId
    private val purchaseViewModel: PaywallViewModel = billingFactory.create(scope, strings)
    private val themeModeKey = "settings_theme_mode"

    /**
     * Read once at construction. The same value seeds the initial state and ThemeState, so both
     * start from one stored mode, which may be null.
     */
    private val persistedThemeMode: ThemeMode? =
        ThemeMode.fromName(store.getStringOrNull(themeModeKey))

    /**
     * Must stay above the first init block. Kotlin runs property initializers and init blocks in
     * textual order, and that block calls updateState straight away.
     */
    private val _state =
        MutableStateFlow<SettingsState>(
            SettingsState.ContentState(
                accountId = accountId,
                themeMode = persistedThemeMode,
                afkEnabled = isAfkEnabled(),
                uiLanguage = store.getStringOrNull("settings_ui_language").orEmpty(),
                countryTag = CountryResolver.countryOf(store),
                appLabel = AppInfo.versionName(),
                buildLabel = AppInfo.buildNumber(),
                countryLabel = store.getStringOrNull("settings_country").orEmpty(),
                versionLabel = AppInfo.locale(),
                defaultImageSize = ImageSettings.getDefaultSize(store),
                defaultImageShape = ImageSettings.getDefaultShape(store),
                defaultImageFormat = ImageSettings.getDefaultFormat(store, isAfkEnabled()),
                defaultImageBackground = ImageSettings.hasDefaultBackground(store),
            )
        )

    private val state: StateFlow<SettingsState> = _state.asStateFlow()

    init {
        // Refresh the save status message whenever the screen comes back.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onResume() {
                    // isPending is read when the callback fires, not when it is registered. Each
                    // resume shows the save message for the current unsaved flag.
                    updateState { withSaveMessage(it, isPending) }
                }
            },
        )

        // localeState stays null until this load returns.
        scope.launch {
            localeState.value = LocaleRepository.loadLocale(rpcClient)
        }

        // A null persisted mode is passed through as is.
        ThemeState.setModeState(persistedThemeMode)

        scope.launch {
            AppearanceSettings.languageTagFlow.collect { tag ->
                updateState { it.copy(appLanguage = tag) }
            }
        }
        scope.launch {
            AppSettings.languageFlow.collect { tag ->
                updateState { it.copy(uiLanguage = tag) }
            }
        }

        // The check runs off the main thread; the status is observed only when it passes.
        scope.launch {
            // This switches to Dispatchers.Default only for the check. Collection below resumes on
            // the scope's Main dispatcher.
            val configured = withContext(Dispatchers.Default) {
                WalletTransactionManager.isWalletConfigured()
            }
            // Without a configured wallet, afkStatus is never driven by the monitor and keeps its
            // initial value.
            if (!configured) {
                return@launch
            }
            // A null status, or one whose isActive is not true, maps to INACTIVE.
            AfkModeMonitor.afkModeStatus.collect { status ->
                updateState { s ->
                    s.copy(afkStatus = if (status?.isActive == true) AfkStatus.ACTIVE else AfkStatus.INACTIVE)
                }
            }
        }

        loadBudgetStatus()

        // The read-wait failure is non-fatal. Other setup in this block does not wait on it.
        scope.launch {
            try {
                rpcClient.awaitReady()
            } catch (e: CancellationException) {
                // Rethrown so cancelling the scope is not swallowed by the generic catch below.
                throw e
            } catch (e: Exception) {
                logger.w("afk.status load failed (non-fatal): ${e.message}")
            }
        }
    }

    /**
     * Everything from here down is initialized after the first init block has run. That block must
     * not touch these members synchronously.
     */
    private val cachedReadyState: StateFlow<Boolean> = rpcClient.cachedReadyState

    private val _screen = MutableStateFlow(Screen.MAIN)
    private val screen: StateFlow<Screen> = _screen.asStateFlow()

    private val backCallback = BackCallback { onBackPressed() }

    /** True while there are unsaved changes. */
    private var isPending = false

    /**
     * Edits are debounced by PROFILE_SYNC_DEBOUNCE_MS before profile.set is sent. A failure only
     * reaches the logging lambda, so the UI is not told.
     */
    private val userProfileManager =
        DebouncedSync<UserProfileDto>(
            scope,
            PROFILE_SYNC_DEBOUNCE_MS,
            { dto ->
                val client = rpcClient
                val method = "profile.set"
                val params = EngineJson.json.encodeToJsonElement(ProfileSetRequest.serializer(), ProfileSetRequest(dto))
                val request =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                val httpResponse = dispatchWithRetry(client, method, request, true)
                // The boot header is passed on before the status check, so it is seen even when
                // checkHttpStatus throws.
                client.onBootHeader(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                // An error reply is handled in this order: signal unauthorized, build the
                // exception, report it, then throw.
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // data is taken from the raw body. It is null when the body is not an object
                    // or has no "error" object.
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        RpcException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    reportRefusal(exception, client)
                    throw exception
                }
                // The raw result is returned undecoded and may be null.
                withContext(io) { response.result }
            },
            { e -> logger.w("profile.set failed: ${e.message}") },
        )

    /**
     * Same flow as the user profile, for business.set with its own debounce state.
     */
    private val businessProfileManager =
        DebouncedSync<BusinessProfileDto>(
            scope,
            PROFILE_SYNC_DEBOUNCE_MS,
            { dto ->
                val client = rpcClient
                val method = "business.set"
                val params = EngineJson.json.encodeToJsonElement(BusinessSetRequest.serializer(), BusinessSetRequest(dto))
                val request =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                val httpResponse = dispatchWithRetry(client, method, request, true)
                client.onBootHeader(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        RpcException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    reportRefusal(exception, client)
                    throw exception
                }
                withContext(io) { response.result }
            },
            { e -> logger.w("business.set failed: ${e.message}") },
        )

    /**
     * The memory and profile lambdas below repeat the same JSON-RPC request and response steps per
     * method.
     */
    private val dispatcher: SettingsController =
        ScreenController(
            scope = scope,
            parseMemoryImport = { request: MemoryImportRequest ->
                try {
                    val client = rpcClient
                    val method = "memory.import.parse"
                    val params = EngineJson.json.encodeToJsonElement(MemoryImportRequest.serializer(), request)
                    val rpcRequest =
                        ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                    val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                    client.onBootHeader(httpResponse.headers["X-Sharpshooter-Boot"])
                    checkResponse(httpResponse, client, method)
                    val body = withContext(io) { httpResponse.body<JsonElement>() }
                    val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                    response.error?.let { error ->
                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            client.onUnauthorized()
                        }
                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                        val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val exception =
                            RpcException(
                                code,
                                null,
                                error.code,
                                describeError(code, error.message, null, method, data),
                                serverMessage = error.message,
                                data = data,
                            )
                        reportRefusal(exception, client)
                        throw exception
                    }
                    withContext(io) {
                        // A reply with neither error nor result fails here with
                        // IllegalArgumentException. That is not an RpcException, so the catch
                        // below skips it.
                        EngineJson.json.decodeFromJsonElement(
                            MemoryImportResponse.serializer(),
                            requireNotNull(response.result),
                        )
                    }
                } catch (e: RpcException) {
                    // Only RpcException is intercepted. It is reported with the extra flag when
                    // shouldReport is set, then rethrown unchanged.
                    if (e.shouldReport) {
                        reportRefusal(e, rpcClient, true)
                    }
                    throw e
                }
            },
            saveMemoryImport = { request: MemoryImportSaveRequest ->
                val client = rpcClient
                val method = "memory.import.save"
                val params = EngineJson.json.encodeToJsonElement(MemoryImportSaveRequest.serializer(), request)
                val rpcRequest =
                    ClientJsonRpcRequest(method = method, params = params, id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE))
                val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                client.onBootHeader(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)
                val body = withContext(io) { httpResponse.body<JsonElement>() }
                val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
                response.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // Unlike parse, save has no outer catch. Its RpcExceptions go to the
                        // caller after the single report below.
                        client.onUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        RpcException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    reportRefusal(exception, client)
                    throw exception
                }
                withContext(io) {
                    // requireNotNull throws IllegalArgumentException when the result is missing
                    // and no error was returned.
                    EngineJson.json.decodeFromJsonElement(
                        MemoryImportSaveResponse.serializer(),
                        requireNotNull(response.result),
                    )
                }
            },
            loadProfilePair = {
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
                userClient.onBootHeader(userHttpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(userHttpResponse, userClient, userMethod)
                val userBody = withContext(io) { userHttpResponse.body<JsonElement>() }
                val userResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), userBody)
                userResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // The business request below is never sent when this user request fails.
                        userClient.onUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((userBody as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        RpcException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, userMethod, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    reportRefusal(exception, userClient)
                    throw exception
                }
                val user =
                    withContext(io) {
                        // A missing result gives a null profile instead of an error.
                        userResponse.result?.let {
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
                businessClient.onBootHeader(businessHttpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(businessHttpResponse, businessClient, businessMethod)
                val businessBody = withContext(io) { businessHttpResponse.body<JsonElement>() }
                val businessResponse =
                    EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), businessBody)
                businessResponse.error?.let { error ->
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        businessClient.onUnauthorized()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((businessBody as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val exception =
                        RpcException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, businessMethod, data),
                            serverMessage = error.message,
                            data = data,
                        )
                    reportRefusal(exception, businessClient)
                    throw exception
                }
                val business =
                    withContext(io) {
                        // A missing result gives a null business profile. The pair can hold nulls
                        // on either side.
                        businessResponse.result?.let {
                            EngineJson.json.decodeFromJsonElement(BusinessProfileDto.serializer(), it)
                        }
                    }

                user to business
            },
            applyProfile = { user: UserProfileDto?, business: BusinessProfileDto? ->
                if (user != null) {
                    // The state is updated before sendNow, so the screen shows the loaded values
                    // even if the send fails.
                    updateState { it.copy(userProfile = user) }
                    // sendNow skips the debounce wait and pushes the values straight back.
                    userProfileManager.sendNow(user)
                }
                if (business != null) {
                    updateState { it.copy(businessProfile = business) }
                    businessProfileManager.sendNow(business)
                }
            },
            onLoadMemories = ::loadMemories,
        )

    /**
     * This must come after userProfileManager, businessProfileManager and dispatcher, which the
     * loads below use. Moving it into the first init block would run it before they exist.
     */
    init {
        loadProfilePair()
        loadBusinessProfile()
        loadMemories()

        // _screen starts at MAIN, so navigation is only needed for other screens.
        if (initialScreen != Screen.MAIN) {
            navigateTo(initialScreen)
        }

        // Flush pending writes when the user navigates away or backgrounds the app.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onPause() {
                    flushPendingSaves()
                }
            },
        )
    }

    private companion object {
        /**
         * Edits closer together than this are merged into one send.
         */
        const val PROFILE_SYNC_DEBOUNCE_MS = 800L
    }
}
