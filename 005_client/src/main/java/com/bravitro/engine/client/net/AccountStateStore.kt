package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.api.afk.AfkStatusDto
import com.bravitro.engine.api.memory.MemoryImportRequest
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.MemoryImportSaveRequest
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.api.profile.AccountRecordDto
import com.bravitro.engine.api.profile.AccountRecordRequest
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.state.ScreenStateStore
import com.bravitro.engine.client.session.RpcSession
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.session.AppBootstrapResponse
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.files.DaemonEndpoint
import com.bravitro.engine.client.privacy.AiPermissionGate
import com.bravitro.engine.client.privacy.PictureConsentManager
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.api.speech.SpeechTokenResponse
import com.bravitro.engine.api.speech.TranscriptionResponse
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import com.bravitro.engine.client.voice.PlanStatus
import com.bravitro.engine.client.voice.SpeechAccess
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.json.encodingJson
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Owns the HTTP client for one flavor's engine daemon and the account state every daemon call
 * reads: the bearer from [authState], the daemon's boot id, the session-change and subscription
 * prompts. The base URL is the flavor's daemon binding, checked by [DaemonEndpoint].
 */
class AccountStateStore(
    val spec: ClientFlavorSpec,
    private val authState: StateFlow<AuthState>? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private var callback: (() -> Unit)? = null,
    private val engine: HttpClientEngine = CIO.create(),
    val settings: Settings = Settings(),
) {
    val log: Logger = Logger.withTag("AccountStateStore")
    val logger: Logger get() = log

    /** The daemon base URL from the flavor's binding, checked by [DaemonEndpoint]. */
    val baseUrl: String get() = DaemonEndpoint.resolveBaseUrl(spec)

    val httpClient: HttpClient = HttpClient(engine) {
        expectSuccess = false
        install(ContentNegotiation) { json(encodingJson) }
        // The session event stream (streamEvents) reads over SSE with its own timeouts.
        install(SSE)
        install(HttpTimeout)
        install(Auth) {
            bearer {
                loadTokens(BearerTokenLoader(this@AccountStateStore)::execute)
                refreshTokens { BearerTokenRefresher(this@AccountStateStore).execute(this) }
            }
        }
        defaultRequest { url(baseUrl) }
    }

    init {
        // A send watched for leaving (PendingRequest in its context) counts each request to the daemon.
        runCatching { io.ktor.http.Url(baseUrl).host }.getOrNull()?.let { host -> httpClient.installSendInterceptor(host) { false } }
    }

    /** The settings every store of this flavor writes under (SettingsStore prefixes its keys). */
    val settingsRoot: Settings get() = settings

    /** The sends the daemon has not confirmed yet, kept on disk per chat. */
    val sendQueue: SendQueue by lazy { SendQueue(settings) }

    /** The effort level the daemon allows, with the account it belongs to. */
    val effortLevel: MutableStateFlow<Pair<String, EffortLevel>?> = MutableStateFlow(null)

    /** The last `X-Sharpshooter-Boot` header the daemon answered with. */
    @Volatile
    @set:JvmName("assignBootId")
    var bootId: String? = null

    private val prompts = MutableSharedFlow<Pair<SubscriptionState, Boolean>>(extraBufferCapacity = 8)

    /** Subscription prompts raised by refused paid calls, with their resync flag. */
    val subscriptionPrompts: SharedFlow<Pair<SubscriptionState, Boolean>> get() = prompts

    /** The AI permission the signed-in account gives AI-gated calls. */
    val authManager: AiPermissionGate by lazy {
        AiPermissionGate(settings, spec.id, ::currentAccountId, hasSignedInUser = authState != null)
    }

    fun getAuthState(): StateFlow<AuthState>? = authState

    fun currentAccountId(): String? = (authState?.value as? AuthState.SignedIn)?.userId

    /**
     * The session whose bearer the HTTP client keeps between calls; null drops the kept bearer, so
     * the next call loads the signed-in account's.
     */
    var activeSession: BearerTokens? = null
        set(value) {
            field = value
            if (value == null) httpClient.authProvider<BearerAuthProvider>()?.clearToken()
        }

    /** The token changed: the kept bearer is dropped, so the next call goes out with the new one. */
    fun reconnect() {
        activeSession = null
    }

    /** Owners whose stored lists and drafts wait for a purge; an owner signing back in keeps them. */
    val pendingPurgeOwners: MutableStateFlow<Set<String>> = MutableStateFlow(emptySet())

    fun setBootId(value: String?) {
        if (value != null) bootId = value
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    private var pendingAction: (suspend () -> Unit)? = null

    /** The action the store's owner leaves to be run later (the start: the auth session is awaited). */
    fun setPendingAction(action: suspend () -> Unit) {
        pendingAction = action
    }

    fun getPendingAction(): (suspend () -> Unit)? = pendingAction

    /**
     * The daemon refused the bearer: the cached tokens are dropped so the next call reloads them,
     * and the auth owner is asked to refresh the session.
     */
    fun onSessionChanged() {
        httpClient.authProvider<BearerAuthProvider>()?.clearToken()
        callback?.invoke()
    }

    /** True while the auth state still holds an unexpired token. */
    fun isCurrentToken(): Boolean {
        val signedIn = authState?.value as? AuthState.SignedIn ?: return false
        return signedIn.expiresAt > Clock.System.now()
    }

    /**
     * Asks the auth owner for a fresh token and waits (at most 15 s) until the auth state settles
     * signed out or on a token other than [oldToken].
     */
    suspend fun fetchToken(oldToken: String?) {
        val state = authState ?: return
        callback?.invoke()
        withTimeoutOrNull(TOKEN_WAIT_MS) {
            state.first { it !is AuthState.Refreshing && (it !is AuthState.SignedIn || it.jwt != oldToken) }
        }
    }

    /**
     * Puts [owner]'s bearer on [builder]. A request whose owner is no longer the signed-in account
     * is cancelled rather than sent under another account.
     */
    fun applyBearerAuth(builder: HttpRequestBuilder, owner: String) {
        val session = authState?.value as? AuthState.SignedIn
        if (session?.userId != owner) throw CancellationException("Account changed before the request")
        builder.bearerAuth(session.jwt)
    }

    /**
     * Sends through [send]; a 401 while [owner] is still signed in asks the auth owner for a fresh
     * token and sends once more.
     */
    suspend fun sendWithAuthRetry(owner: String, send: suspend () -> HttpResponse): HttpResponse {
        val response = send()
        if (response.status != HttpStatusCode.Unauthorized || currentAccountId() != owner) return response
        fetchToken((authState?.value as? AuthState.SignedIn)?.jwt)
        return if (currentAccountId() == owner) send() else response
    }

    private var subscriptionCallback: ((SubscriptionState, Boolean) -> Unit)? = null

    /** Hands every subscription prompt, with its resync flag, to [callback] (the root's upgrade prompt). */
    fun setSubscriptionCallback(callback: (SubscriptionState, Boolean) -> Unit) {
        subscriptionCallback = callback
    }

    fun promptSubscription(state: SubscriptionState, resync: Boolean = false) {
        prompts.tryEmit(state to resync)
        subscriptionCallback?.let { callback -> scope.launch { FlagNotifier(callback, state, resync).execute(this) } }
    }

    /** The stream was refused for payment: the upgrade prompt shows, with the owner's subscription read again. */
    fun refreshOwner() = promptSubscription(SubscriptionState.NO_SUBSCRIPTION, resync = true)

    fun dispose() {
        httpClient.close()
        engine.close()
        scope.cancel()
        connection.value = ConnectionState.Closed
    }

    /** The last `app.bootstrap` answer, with the account it belongs to. */
    val bootstrap: MutableStateFlow<Pair<String, AppBootstrapResponse>?> = MutableStateFlow(null)

    /** Counts the entitlement verdicts that granted access; account views reload on a change. */
    val generation: MutableStateFlow<Long> = MutableStateFlow(0L)

    /** The account whose device snapshot a granted verdict last opened. */
    @Volatile
    var snapshotAccountId: String? = null
        private set

    fun storeBootstrap(accountId: String, response: AppBootstrapResponse) {
        bootstrap.value = accountId to response
    }

    /** Hands the cold-start bootstrap answer of [accountId] over once; another account's stays. */
    fun takeBootstrap(accountId: String?): AppBootstrapResponse? =
        bootstrap.value?.takeIf { it.first == accountId }?.second?.also { bootstrap.value = null }

    /** The signed-in account's retained chat lists, drafts and files. */
    internal val stateStore: ScreenStateStore by lazy {
        ScreenStateStore(scope, ::currentAccountId, settings, spec.id, baseUrl)
    }

    /** The daemon's allowed effort for [accountId]; no level drops the stored one. */
    fun storeEffortLevel(accountId: String, level: EffortLevel?) {
        effortLevel.value = level?.let { accountId to it }
    }

    /** A granted verdict opens [accountId]'s device snapshot; another account's stays closed. */
    suspend fun restoreEncryptedSnapshot(accountId: String) {
        snapshotAccountId = accountId.takeIf { it == currentAccountId() }
    }

    /** A refused resume closes [accountId]'s device snapshot; another account's stays as it is. */
    suspend fun purgeSnapshot(accountId: String) {
        if (snapshotAccountId == accountId) snapshotAccountId = null
    }

    /** A sign-in of [accountId] releases the device snapshot another account left open. */
    fun releaseAccountFolder(accountId: String) {
        if (snapshotAccountId != accountId) snapshotAccountId = null
    }

    /** After [accountId] signs out its device snapshot is kept for its next sign-in only when [resumable]. */
    suspend fun resumeSession(accountId: String, resumable: Boolean) {
        if (!resumable) purgeSnapshot(accountId)
    }

    fun bumpGeneration() {
        generation.value += 1
    }

    private companion object {
        const val TOKEN_WAIT_MS = 15_000L
    }

    /** The project folder bindings of the signed-in account, kept in [settings]. */
    fun createDocumentStorage(): ProjectFolderBinding = ProjectFolderBinding(settings, currentAccountId()) { currentAccountId() }

    /** True once [dispose] has closed this store: no call goes out any more. */
    fun isClosed(): Boolean = !scope.isActive

    /** [ConnectionState.Closed] once [dispose] has closed this store. */
    internal val connection = MutableStateFlow(ConnectionState.Open)

    /** The speech token last granted; null until one is. */
    @Volatile
    var speechToken: SpeechTokenResponse? = null

    /**
     * The speech token call, `POST /v1/speech/token`: after the AI permission (asked when
     * [interactive], else required) the daemon grants a short-lived token for the speech service,
     * kept in [speechToken]. A refusal is checked like every daemon answer and carries the notice
     * of its code: a limit for now (429), the allowance used (today's limit), no plan (402).
     */
    suspend fun requestSpeechToken(interactive: Boolean): SpeechAccess {
        authManager.requestPermission(forceRefresh = interactive)
        return try {
            val response = checkResponse(httpClient.post("/v1/speech/token"), this, "speech.token")
            SpeechAccess.Granted(EngineJson.json.decodeFromString<SpeechTokenResponse>(response.bodyAsText()).also { speechToken = it })
        } catch (e: ApiException) {
            val notice = when {
                e.httpStatus == 429 -> PlanStatus.LIMIT_MINUTES
                e.errorCode?.let(::allowanceFor) == SubscriptionState.ALLOWANCE_USED -> PlanStatus.LIMIT_LATER
                e.httpStatus == 402 -> PlanStatus.PLAN
                else -> PlanStatus.UNAVAILABLE
            }
            RefusalNoticeCtorRef("speech-token HTTP ${e.httpStatus}", notice)
        }
    }

    /**
     * The recorded dictation's transcription, `POST /v1/transcribe`: the clip as the form's `file`
     * part with the locales to listen for and the phrases to expect; the daemon's answer is
     * checked like every daemon answer and its text returned.
     */
    suspend fun transcribe(audio: ByteArray, fileName: String, contentType: String, locales: List<String>, phrases: List<String>): String? {
        val form = formData {
            append("file", audio, Headers.build {
                append(HttpHeaders.ContentType, contentType)
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
            })
            locales.forEach { append("locale", it) }
            phrases.forEach { append("phrase", it) }
        }
        val response = checkResponse(httpClient.submitFormWithBinaryData("/v1/transcribe", form), this, "transcribe")
        return EngineJson.json.decodeFromString<TranscriptionResponse>(response.bodyAsText()).text
    }

    /** True while no account is signed in. */
    fun isSignedOut(): Boolean = currentAccountId() == null

    /** A send whose answer was lost may be asked again with its caller token: only under a signed-in account. */
    fun canReplaySends(): Boolean = !isSignedOut()

    /** Session titles are saved (session.rename) only under a signed-in account. */
    fun canSaveTitles(): Boolean = !isSignedOut()

    /** The account's away status, `afk.status`. */
    suspend fun isReady(): AfkStatusDto = callRpc(this, Actions.AFK_STATUS)

    private val allFiles = com.bravitro.engine.client.screens.AllFilesCache()

    /** The account's last All Files list, for the pane to reopen on. */
    fun allFilesCache(): com.bravitro.engine.client.screens.AllFilesCache = allFiles

    private val ready = MutableStateFlow(false)

    /** True once the daemon answered the away status ([awaitReady]). */
    val cachedReadyState: StateFlow<Boolean> get() = ready

    /** Loads the away status (`afk.status`) and hands it to [AfkModeMonitor]. */
    suspend fun awaitReady() {
        AfkModeMonitor.publish(isReady().mode)
        ready.value = true
    }

    /** Sets away mode on the daemon (`afk.setMode`, mode "away" or "present"). */
    suspend fun setAwayMode(enabled: Boolean) {
        val mode = AfkStatusDto(if (enabled) AfkModeMonitor.AWAY else AfkStatusDto().mode)
        callRpc<JsonElement>(this, "afk.setMode", EngineJson.json.encodeToJsonElement(AfkStatusDto.serializer(), mode))
        AfkModeMonitor.publish(mode.mode)
    }

    /** Whether the flavor offers enhanced pictures, the choice [record] stores on the account. */
    val isTrialMode: Boolean get() = PictureSettings.isEnhancedPicturesEnabled(spec.defaultFeatureFlags)

    /** Records the enhanced-pictures choice on the account (`account.record`); the daemon's answer stands. */
    suspend fun record(enhanced: Boolean): Boolean {
        val request = AccountRecordRequest(enhanced = enhanced, enhancedSource = "settings")
        val params = EngineJson.json.encodeToJsonElement(AccountRecordRequest.serializer(), request)
        return callRpc<AccountRecordDto>(this, "account.record", params).enhanced == true
    }

    /** Drops what this store holds for the signed-in account, before it signs out. */
    fun removeAccount() {
        bootstrap.value = null
        effortLevel.value = null
        snapshotAccountId = null
        speechToken = null
        ready.value = false
    }

    /**
     * Adds a memory of [kind] from [content]: the daemon reads and seals it (`memory.import.parse`),
     * keeps it (`memory.import.save`), and the stored row is read back from `memory.list`.
     */
    suspend fun addMemory(content: String, kind: UserMemoryKind): Result<UserMemoryDto> = runCatching {
        val read = callRpc<MemoryImportResponse>(this, "memory.import.parse",
            EngineJson.json.encodeToJsonElement(MemoryImportRequest.serializer(), MemoryImportRequest(content)))
        val memory = read.memories.first { it.kind == kind }
        callRpc<MemoryImportSaveResponse>(this, "memory.import.save",
            EngineJson.json.encodeToJsonElement(MemoryImportSaveRequest.serializer(), MemoryImportSaveRequest(listOf(memory))))
        callRpc<MemoryListResponse>(this, "memory.list").memories.first { it.text == memory.text }
    }

    /** The signed-in session the daemon calls ride on. */
    fun session(): RpcSession = RpcSession(this)

    /** Sync of the account's device snapshot: on while a granted verdict holds it open for this account. */
    fun getSyncEnabled(): Boolean = snapshotAccountId != null && snapshotAccountId == currentAccountId()

    /** Removes what this device keeps for the deleted [accountId]: its project folder bindings and snapshot. */
    fun registerSnapshotKey(accountId: String) {
        ProjectFolderBinding.clearAccountBindings(settings, accountId)
        if (snapshotAccountId == accountId) snapshotAccountId = null
    }

    /** Sends [request] as the account record (`account.record`) and returns the daemon's answer. */
    suspend fun fetchAccountRecord(request: AccountRecordRequest): AccountRecordDto =
        callRpc(this, "account.record", EngineJson.json.encodeToJsonElement(AccountRecordRequest.serializer(), request))

    /** The Pictures choice of the signed-in account, asked once before its first enhanced picture. */
    internal val pictureChoice: PictureConsentManager by lazy {
        PictureConsentManager(settings, { currentAccountId().orEmpty() }, isTrialMode)
    }

    // Last in the body: the collectors read the members above. Started undispatched, the current
    // state is handled here, before any call can go out under it; later states on [scope].
    init {
        authState?.let { state ->
            // An owner change clears what the store holds for the previous owner and purges its
            // stored lists; a sign-out or a new token drops the kept bearer.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { state.collect(AuthStateCollector(AtomicReference(null), this@AccountStateStore, AtomicReference(null))) }
            scope.launch(start = CoroutineStart.UNDISPATCHED) { state.map { it is AuthState.SignedIn }.distinctUntilChanged().collect(SessionFlagCollector(this@AccountStateStore)) }
            scope.launch(start = CoroutineStart.UNDISPATCHED) { AuthTokenFlow(state).distinctUntilChanged().drop(1).collect(TokenClearCollector(this@AccountStateStore)) }
        }
    }
}

/** Calls the daemon's JSON-RPC [method] through the store's client and decodes its result. */
internal suspend inline fun <reified T> AccountStateStore.rpc(
    method: String,
    params: JsonElement = JsonObject(emptyMap()),
): T = callRpc(this, method, params)
