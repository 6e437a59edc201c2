/*
 * Backs the settings screen with one AccountState flow (Loading, Content or Error wrapping a
 * Content snapshot) that starts from values stored under the given prefix. Each setter writes its
 * value to the SettingsStore first and then mirrors it into the state through updateState, which
 * leaves Loading untouched and edits the snapshot inside Error. Remote data (allowance status,
 * profile, memories) is fetched as JSON-RPC calls through requestResult, decoded off the main
 * thread and merged into the same state. Navigation between sub-pages lives in the screen flow,
 * which also decides whether the back callback is registered and when a pending profile save is
 * sent.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageFormats
import com.bravitro.engine.api.image.ImageShape
import com.bravitro.engine.api.json.jsonCodec
import com.bravitro.engine.api.memory.MemoryDeleteRequest
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.getCountryCode
import com.bravitro.engine.client.getLanguage2
import com.bravitro.engine.client.getLanguageTag
import com.bravitro.engine.client.getStoredLanguage
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.purchase.PurchaseFlow
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.billing.purchase.toBudgetUi
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.buildErrorMessage
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.skillRpcJson
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.privacy.AiPermissionGate
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.SkillRpcClient
import com.bravitro.engine.client.screens.chat.ProjectResolver
import com.bravitro.engine.client.screens.state.formatTimestamp
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.SystemAppearance
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.voice.VoiceInputSettings
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random
import kotlin.time.Instant

/**
 * Settings component that gets navigation, sign-out and link callbacks from its parent;
 * onSignedOut runs only after a successful sign-out or account deletion, onExit only when back is
 * pressed on the main page, and settingsPrefix namespaces every stored key.
 */
public class SettingsComponent(
    context: ComponentContext,
    internal val authService: AuthManager,
    internal val accountState: AccountStateStore,
    billingFactory: PurchaseFlowFactory,
    private val accountEmail: String,
    internal val onSignedOut: () -> Unit,
    private val onBack: () -> Unit = {},
    private val onExit: () -> Unit = {},
    private val onOpenLink: (String) -> Unit = {},
    private val onLogout: () -> Unit = {},
    settingsPrefix: String = "engine",
    internal val strings: StringResolver,
) : SettingsActions, ComponentContext by context {
    override val memoryStore: SkillRpcClient = SkillRpcClient(accountState)
    internal val _message = MutableStateFlow<String?>(null)
    override val message: StateFlow<String?> = _message.asStateFlow()
    internal val logger = Logger.withTag("SettingsComponent")
    // Essenty's coroutineScope is cancelled when the component is destroyed; the SupervisorJob
    // keeps one failed launch from cancelling the other loaders that share this scope.
    private val scope = coroutineScope(Dispatchers.Main + SupervisorJob())
    private val prefs = SettingsStore(settingsPrefix, Settings())
    // Read once at construction; when it is null, applyAfkPreference writes no picture flag, and
    // readPictureFlag receives null.
    private val deviceId = accountState.currentAccountId()
    private val themeModeKey = "settings_theme_mode"
    // Must stay below prefs and deviceId, because property initializers run in declaration order
    // and readAfkPreference reads both; the one value feeds enhancedImages and the format default
    // so they agree.
    private val initialAfk = readAfkPreference()
    // A missing stored string is handed to parse as null.
    private val initialThemeMode = ThemeMode.parse(prefs.getStringOrNull(themeModeKey))

    override val billing: PurchaseFlow =
        billingFactory.createFlow(
            scope = scope,
            strings = strings,
        )

    // Unset UI language and country start as empty strings through orEmpty, while the device
    // values come from the platform helpers.
    internal val _state =
        MutableStateFlow<AccountState>(
            AccountState.Content(
                account = accountEmail,
                appearance = initialThemeMode,
                enhancedImages = initialAfk,
                uiLanguage = prefs.getStringOrNull("settings_ui_language").orEmpty(),
                outputLanguage = getStoredLanguage(prefs),
                deviceLanguage = getLanguage2(),
                deviceLocale = getLanguageTag(),
                country = prefs.getStringOrNull("settings_country").orEmpty(),
                deviceCountry = getCountryCode(),
                imageDefaultSize = ImageSettingsDefaults.getDefaultSize(prefs),
                imageDefaultShape = ImageSettingsDefaults.getDefaultShape(prefs),
                imageDefaultFormat = ImageSettingsDefaults.getDefaultFormat(prefs, initialAfk),
                imageTransparentBackground = ImageSettingsDefaults.isDefaultBackground(prefs),
            ),
        )
    override val state: StateFlow<AccountState> = _state.asStateFlow()
    // Passed straight through from the account store; this component never writes it.
    override val afkEnabled: StateFlow<Boolean?> = accountState.readyStateFlow
    // A getter, so every access reads the account store's current authManager.
    override val sessionState: AiPermissionGate get() = accountState.authManager

    // Every session opens on the main page; goBack and setScreen are the only code here that
    // changes it.
    private val screen = MutableStateFlow(Destination.MAIN)
    override val screenFlow: StateFlow<Destination> = screen.asStateFlow()

    private val backCallback = BackCallback { goBack() }
    // Tracks whether backCallback is registered, so setScreen registers or unregisters it only
    // when the main/sub-page split changes.
    private var backCallbackRegistered = false

    // The single pending or running profile save; scheduleProfileLoad cancels it before launching
    // a new one.
    private var profileJob: Job? = null
    // The last profile applied locally; it stays null until applyProfile runs, which tells
    // loadProfile whether the server copy may still fill the page.
    internal var profile: UserProfileDto? = null

    init {
        // Re-read the stored picture flag whenever the screen resumes.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                // The flag can change while the screen is away, so it is read again from storage,
                // and the image format default is recomputed along with it.
                override fun onResume() {
                    updateState { current -> current.withAfkState(readAfkPreference()) }
                }
            },
        )
        scope.launch {
            // The resolved project id is published through the message flow.
            _message.value = ProjectResolver.resolveProjectId(accountState)
        }
        // Apply the stored theme mode.
        SystemAppearance.setThemeMode(initialThemeMode)

        scope.launch {
            AppSettings.selectedProfileFlow.collect(TitleUpdateCollector(this@SettingsComponent))
        }
        scope.launch {
            LanguageSettings.languageFlow.collect(ContextUpdateCollector(this@SettingsComponent))
        }
        // Voice input mode changes are followed only when the access check passes.
        scope.launch {
            // The check runs on Dispatchers.Default; if it returns false, the voice mode flow is
            // never collected for this component.
            val granted = withContext(Dispatchers.Default, AccessCheckLambda(this@SettingsComponent))
            if (!granted) return@launch
            VoiceInputSettings.modeFlow.collect(ItemUpdateCollector(this@SettingsComponent))
        }
        // Load the allowance status.
        loadBudgetStatus()
        // Load the away status; a failure is only logged.
        scope.launch {
            try {
                // Only the failure matters here: the result is not used, and any exception other
                // than cancellation is logged and ignored.
                accountState.isReady()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.w("afk.status load failed (non-fatal): ${e.message}")
            }
        }

        // Load the stored profile from the server; errors are tolerated.
        loadProfile()
        // Load the saved user memories. Failure is tolerated:
        // the memory controls simply stay hidden.
        loadMemories()
        // Send a pending profile edit when the screen pauses.
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onPause() {
                    // Delay 0 sends the latest applied profile at once rather than waiting out the
                    // debounce, and nothing happens if no profile was applied.
                    reloadProfile()
                }
            },
        )
    }

    override fun refreshSession() {
        // The permission request suspends, so it runs in the component scope instead of the
        // caller's thread.
        scope.launch { sessionState.requestPermission() }
    }

    // Writes the flag without checking confirmingEnhanced, so it also serves as the confirm step
    // after setRemoteAfk(true).
    override fun enableAfk() {
        applyAfkPreference(enabled = true)
    }

    override fun setRemoteAfk(enabled: Boolean) {
        // Turning the flag on only opens the confirmation through confirmingEnhanced; turning it
        // off is written immediately.
        if (enabled) {
            updateState { current -> current.copy(confirmingEnhanced = true) }
        } else {
            applyAfkPreference(enabled = false)
        }
    }

    override fun clearSettingsError() {
        // Dismisses the confirmation without writing the flag.
        updateState { current -> current.copy(confirmingEnhanced = false) }
    }

    override fun setThemeMode(mode: ThemeMode?) {
        // null removes the stored mode; a value is stored by name.
        if (mode == null) prefs.remove(themeModeKey) else prefs.putString(themeModeKey, mode.name)
        updateState { current -> current.copy(appearance = mode) }
        // The stored value and the state change first, then the app-wide appearance is set to the
        // same mode, with null passed as-is.
        SystemAppearance.setThemeMode(mode)
    }

    override fun setLanguage(language: String) {
        LanguageSettings.saveLanguage(prefs, language)
        updateState { current -> current.copy(uiLanguage = language) }
        // The summary text is resolved through strings when the status loads, so it is fetched
        // again to show it in the new language; without a summary nothing is fetched.
        if (state.value.hasAllowanceSummary()) loadBudgetStatus() // rebuild the summary text
    }

    override fun setRegionSetting(region: String) {
        AppSettings.setSelectedProfile(region)
    }

    override fun setCountry(country: String) {
        prefs.putString("settings_country", country)
        updateState { current -> current.copy(country = country) }
    }

    override fun setImageDefaultSize(size: String) {
        prefs.putString(
            "settings_image_default_size",
            size,
        )
        updateState { current -> current.copy(imageDefaultSize = size) }
    }

    override fun setImageDefaultShape(shape: ImageShape) {
        prefs.putString(
            "settings_image_default_shape",
            shape.wireName,
        )
        updateState { current -> current.copy(imageDefaultShape = shape) }
    }

    override fun setImageDefaultFormat(format: String) {
        prefs.putString(
            "settings_image_default_format",
            format,
        )
        updateState { current -> current.copy(imageDefaultFormat = format) }
    }

    override fun setImageDefaultBackground(enabled: Boolean) {
        // Only one of two strings is stored: DEFAULT_BACKGROUND when enabled, otherwise the first
        // entry of the allowed backgrounds, while the state keeps the Boolean.
        prefs.putString(
            "settings_image_default_background",
            if (enabled) ImageSettingsDefaults.DEFAULT_BACKGROUND else ImageFormats.allowedBackgrounds().first(),
        )
        updateState { current -> current.copy(imageTransparentBackground = enabled) }
    }

    override fun setVoiceInputMode(mode: VoiceInputMode) {
        VoiceInputSettings.setMode(mode)
    }

    override fun signOut() {
        // Works from Content or from the snapshot inside Error; while Loading it returns, so
        // repeated taps during a sign-out are ignored.
        val content = contentOrNull(_state.value) ?: return
        _state.value = AccountState.Loading
        scope.launch {
            try {
                // Order matters: the session is revoked before local sign-out, and onSignedOut
                // runs only when both succeed.
                accountState.revokeSession()
                authService.signOut()
                onSignedOut()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Failure restores a usable screen by wrapping the saved snapshot in Error, which
                // clearBackgroundError later unwraps.
                _state.value =
                    AccountState.Error(
                        message = strings.text(UiText.SIGN_OUT_FAILED),
                        content = content,
                    )
            }
        }
    }

    override fun deleteAccount() {
        // Only a plain Content state may start deletion, and deletingAccount blocks a second
        // request while one is running.
        val content = _state.value as? AccountState.Content ?: return
        if (content.deletingAccount) return
        updateState { current -> current.copy(deletingAccount = true, deleteAccountError = null) }
        scope.launch {
            try {
                deleteAccountRemotely(accountState, authService, strings, logger)
                onSignedOut()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.e("account.delete failed", e)
                updateState { current ->
                    current.copy(
                        deletingAccount = false,
                        deleteAccountError = e.message?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }
    }

    override fun clearBackgroundError() {
        // Unwraps Error back to its embedded Content, which includes any changes updateState made
        // while the error was shown.
        val current = _state.value as? AccountState.Error ?: return
        _state.value = current.content
    }

    override fun logout() {
        onLogout()
    }

    override fun invokeOnLogout() {
        // Despite the name, this forwards to the onBack callback.
        onBack()
    }

    override fun setScreen(value: Destination) {
        // Leaving the profile page sends the pending profile save at once.
        if (screen.value == Destination.PROFILE && value != Destination.PROFILE) reloadProfile()
        screen.value = value
        // Refresh the memory list whenever the memory page opens.
        if (value == Destination.MEMORIES) loadMemories()
        // Any page other than MAIN counts as a sub-page; PROFILE to MEMORIES keeps sub true, so
        // the callback is neither registered again nor removed.
        val sub = value != Destination.MAIN
        if (sub != backCallbackRegistered) {
            if (sub) backHandler.register(backCallback) else backHandler.unregister(backCallback)
            backCallbackRegistered = sub
        }
    }

    override fun goBack() {
        // MEMORIES steps back to PROFILE, PROFILE and ABOUT go to MAIN, and only MAIN leaves the
        // screen through onExit.
        when (screen.value) {
            Destination.MAIN -> onExit()
            Destination.PROFILE, Destination.ABOUT -> setScreen(Destination.MAIN)
            Destination.MEMORIES -> setScreen(Destination.PROFILE)
        }
    }

    // Set the away mode on the server; a failure is logged and shown as an error state.
    override fun setAfkMode(enabled: Boolean) {
        scope.launch {
            try {
                accountState.setAway(enabled)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.w("afk.setMode failed: ${e.message}")
                // If the state is Loading, as during sign-out, the failure is only logged and no
                // error state is shown.
                val content = contentOrNull(_state.value) ?: return@launch
                _state.value =
                    AccountState.Error(
                        message = strings.format(UiText.AFK_CHANGE_FAILED, NoticeFactory.messageFor(e, UiText.AFK_SERVER_UNAVAILABLE).resolve(strings)),
                        content = content,
                    )
            }
        }
    }

    override fun applyProfile(dto: UserProfileDto) {
        // The screen shows the edit at once, while sending waits out the debounce; three edits 300
        // ms apart launch one save, 800 ms after the last edit.
        updateState { current -> current.copy(profile = dto) }
        profile = dto
        scheduleProfileLoad(dto, PROFILE_DEBOUNCE_MS)
    }

    // Delete one memory; the list drops the entry with the given id.
    override fun deleteMemory(id: String) {
        // The id is wrapped in a MemoryDeleteRequest and encoded with skillRpcJson, and the
        // transform removes every entry with that id.
        workflow(
            name = "memory.delete",
            payload = skillRpcJson.encodeToJsonElement(MemoryDeleteRequest.serializer(), MemoryDeleteRequest(id)),
        ) { memories -> memories.filter { it.id != id } }
    }

    override fun clearMemories() {
        // Clearing sends no payload, and the transform replaces the list with an empty one.
        workflow(
            name = "memory.clear",
            payload = null,
        ) { emptyList() }
    }

    override fun openLink(link: String) {
        onOpenLink(link)
    }

    private fun applyAfkPreference(enabled: Boolean) {
        // Without a device id no flag is written, but the state is still set from a fresh read, so
        // it shows what storage actually holds.
        deviceId?.let {
            PictureSettings.writePictureFlag(
                prefs = prefs,
                deviceId = it,
                enabled = enabled,
                backupOn = accountState.backupEnabled,
            )
        }
        // The confirmation is closed in the same update, whichever way the flag went.
        updateState { current ->
            current
                .withAfkState(readAfkPreference())
                .copy(confirmingEnhanced = false)
        }
    }

    internal fun readAfkPreference(): Boolean =
        PictureSettings.readPictureFlag(
            prefs = prefs,
            deviceId = deviceId,
            backupOn = accountState.backupEnabled,
        )

    // The image format default follows the picture flag.
    internal fun AccountState.Content.withAfkState(enabled: Boolean): AccountState.Content =
        copy(
            enhancedImages = enabled,
            imageDefaultFormat = ImageSettingsDefaults.getDefaultFormat(prefs, enabled),
        )

    // Loading never counts as having a summary, so setLanguage does not reload during sign-out.
    private fun AccountState.hasAllowanceSummary(): Boolean =
        when (this) {
            is AccountState.Content -> {
                allowanceSummary != null
            }

            is AccountState.Error -> {
                content.allowanceSummary != null
            }

            AccountState.Loading -> {
                false
            }
        }

    // Updates made while Loading are dropped; while Error they change the snapshot, so leaving
    // Error keeps them.
    internal fun updateState(transform: (AccountState.Content) -> AccountState.Content) {
        _state.update { current ->
            when (current) {
                AccountState.Loading -> current
                is AccountState.Content -> transform(current)
                is AccountState.Error -> current.copy(content = transform(current.content))
            }
        }
    }

    // Returns null only for Loading; Error yields its saved snapshot.
    private fun contentOrNull(state: AccountState): AccountState.Content? =
        when (state) {
            AccountState.Loading -> null
            is AccountState.Content -> state
            is AccountState.Error -> state.content
        }

    private suspend fun requestResult(
        method: String,
        requiresProject: Boolean,
    ): ClientJsonRpcResponse {
        // Params are always an empty object, and each call gets a random non-negative id.
        val request =
            ClientJsonRpcRequest(
                method = method,
                params = JsonObject(emptyMap()),
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
        val httpResponse =
            dispatchWithRetry(
                accountState,
                method,
                request,
                requiresProject,
            )
        // Record the boot id header before the response is checked.
        accountState.setBootId(
            httpResponse.headers["X-Sharpshooter-Boot"],
        )
        // The HTTP status is checked before the body is read, so only a passing response is parsed
        // as JSON-RPC.
        httpResponse.checkResponse(accountState, method)
        // Reading the body runs on defaultDispatcher through BodyJsonReader, keeping the parse off
        // the main thread.
        val jsonElement = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val response = jsonCodec.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), jsonElement)
        val error = response.error
        if (error != null) {
            // An unauthorized error notifies the account state before the error is raised.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) accountState.onSessionChanged()
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // The error data is read from the raw JSON element at error.data and passed to the
            // message builder and the exception.
            val data = ((jsonElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val apiError =
                ApiException(
                    code,
                    null,
                    error.code,
                    buildErrorMessage(code, error.message, null, method, data),
                    rawMessage = error.message,
                    data = data,
                )
            // The refusal is reported to the account state before the exception reaches the
            // caller's catch block.
            apiError.reportRefusal(accountState)
            throw apiError
        }
        return response
    }

    override fun loadBudgetStatus() {
        scope.launch {
            try {
                val response = requestResult("budget.status", requiresProject = true)
                // The response is decoded on defaultDispatcher, like the other loaders.
                val status = withContext(defaultDispatcher, BudgetStatusDecoder(response))
                // Usage is shown only for a subscription period.
                val usage =
                    if (status.subscriptionPeriod) {
                        toBudgetUi(status)
                    } else {
                        null
                    }
                // The usage's own reservedPercent wins; without it, the percent is computed from
                // reservedUsd and converted with toInt, and the result may stay null.
                val reservedPercent = status.usage?.reservedPercent ?: status.allocationPercent(status.reservedUsd)?.toInt()

                // The reset epoch milliseconds become an Instant ISO string, which formatTimestamp
                // turns into display text.
                val cycleReset = formatTimestamp(Instant.fromEpochMilliseconds(status.cycleResetEpochMs).toString())
                // Without a used percent there is no summary; a pending renewal wins over the
                // reserve text, and a reserve above zero, for example 15, gives ALLOWANCE_RESERVED
                // with 15 and the reset time.
                val summary =
                    if (usage?.usedPercent == null) {
                        null
                    } else if (status.renewalPendingUntilEpochMs != null) {
                        strings.text(UiText.SUBSCRIPTION_RENEWAL_PENDING)
                    } else if ((reservedPercent ?: 0) > 0) {
                        strings.format(UiText.ALLOWANCE_RESERVED, reservedPercent ?: 0, cycleReset.toString())
                    } else {
                        null
                    }
                // A successful load also clears any earlier refresh error.
                updateState { current -> current.copy(usage = usage, allowanceSummary = summary, allowanceError = null) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.w("budget.status failed: ${e.message}")
                // Drop the summary and show the refresh failure.
                updateState { current ->
                    current.copy(
                        allowanceSummary = null,
                        allowanceError = strings.text(UiText.ALLOWANCE_REFRESH_FAILED),
                    )
                }
            }
        }
    }

    // Pull the stored profile (profile.get) so the profile page is pre-filled.
    // A failure leaves the profile page empty.
    private fun loadProfile() {
        scope.launch {
            try {
                val response = requestResult("profile.get", requiresProject = true)
                // Decoding runs through UserProfileDecoder on defaultDispatcher.
                val dto = withContext(defaultDispatcher, UserProfileDecoder(response))

                // Keep any edits the user already made before the server reply landed.
                if (this@SettingsComponent.profile == null) updateState { current -> current.copy(profile = dto) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.w("profile.get failed, the profile page starts empty: ${e.message}")
            }
        }
    }

    internal fun reloadProfile() {
        // Sends a save with no delay for the last applied profile; before any applyProfile it does
        // nothing.
        profile?.let { scheduleProfileLoad(it, 0L) }
    }

    // Replaces any pending profile save with a new one after the given delay.
    private fun scheduleProfileLoad(dto: UserProfileDto, delayMs: Long) {
        // Cancelling first means only the newest profile is ever sent, and a save still waiting on
        // its delay is dropped.
        profileJob?.cancel()
        // The job gets the delay, this component and the profile snapshot taken at call time.
        profileJob = scope.launch(block = SaveProfileLambda(delayMs, this, dto))
    }

    private fun loadMemories() {
        scope.launch {
            try {
                // Unlike the budget and profile calls, the memory list is requested without
                // requiring a project.
                val response = requestResult("memory.list", requiresProject = false)
                val list = withContext(defaultDispatcher, MemoryListDecoder(response))
                // The list and its full flag are replaced together, so the page never shows one
                // without the other.
                updateState { current -> current.copy(memories = list.memories, memoriesFull = list.full) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                logger.w("memory.list failed, the memory controls stay hidden: ${e.message}")
            }
        }
    }

    // Launches a memory mutation with its RPC method, payload and list transform.
    private fun workflow(
        name: String,
        payload: JsonElement?,
        transform: (List<UserMemoryDto>) -> List<UserMemoryDto>,
    ) {
        // Both deleteMemory and clearMemories go through this one job type, differing only in
        // method name, payload and transform.
        scope.launch(block = MemoryDeleteJob(payload, this, name, transform))
    }

    private companion object {
        /**
         * The debounce delay, in milliseconds, between the last applyProfile call and its save.
         */
        const val PROFILE_DEBOUNCE_MS = 800L
    }
}
