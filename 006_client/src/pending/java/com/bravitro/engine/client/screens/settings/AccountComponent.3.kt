package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.image.ImageOptions
import com.bravitro.engine.api.image.ImageShape
import com.bravitro.engine.client.audio.ConnectionState
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.core.errors.ErrorMapper
import com.bravitro.engine.client.privacy.ImageEnhancementSettings
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemeState
import com.bravitro.engine.client.SettingsStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AccountComponent(
    componentContext: ComponentContext,
    private val authService: SupabaseAuthManager,
    private val cache: AccountStateStore,
    private val accountId: String,
    private val onNavigate: (String) -> Unit,
    private val initialScreen: Screen,
    private val strings: StringResolver,
    private val store: SettingsStore,
    private val deviceId: String?,
    private val themeKey: String,
) : ComponentContext by componentContext, SettingsScope {

    private val logger = Logger.withTag("AccountComponent")
    /**
     * This scope is tied to the component lifecycle, so launched work is cancelled when the
     * component is destroyed.
     */
    private val scope: CoroutineScope = coroutineScope()

    private val _state = MutableStateFlow<AccountState>(AccountState.LoadingState)
    override val state: StateFlow<AccountState> = _state

    /**
     * afkMode follows the state: content and error states carry their own flag, while LoadingState
     * falls back to the stored flag. Eager sharing with the stored flag as seed means a value
     * exists before anything collects.
     */
    override val afkMode: StateFlow<Boolean> = _state.map { s ->
        when (s) {
            is AccountState.ContentState -> s.afkMode
            is AccountState.ErrorState -> s.underlying.afkMode
            is AccountState.LoadingState -> loadAfkFlag()
        }
    }.stateIn(scope, SharingStarted.Eagerly, loadAfkFlag())

    override fun setAfkMode(enabled: Boolean) {
        scope.launch {
            try {
                cache.setAwayMode(enabled)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "afk.setMode failed: ${e.message}" }
                // With no content loaded there is nothing to wrap in an ErrorState, so the failure
                // is only logged.
                val current = when (val value = _state.value) {
                    is AccountState.ContentState -> value
                    is AccountState.ErrorState -> value.underlying
                    is AccountState.LoadingState -> return@launch
                }
                // The ErrorState keeps the last content as underlying, so the screen can still
                // show the settings behind the message.
                _state.value = AccountState.ErrorState(
                    strings.resolve(
                        UiString.AFK_CHANGE_FAILED,
                        ErrorMapper.toState(e, UiString.AFK_SERVER_UNAVAILABLE).resolve(strings),
                    ),
                    current,
                )
            }
        }
    }

    override fun selectTheme(mode: ThemeMode?) {
        // A null mode clears the stored key instead of storing a name.
        if (mode == null) store.remove(themeKey) else store.putString(themeKey, mode.name)
        updateState { copy(selectedOption = mode) }
        ThemeState.setModeState(mode)
    }

    override fun setAfkEnabled(enabled: Boolean) {
        // Turning AFK on goes through the picker and is applied by confirmAfkEnabled. Turning it
        // off applies at once.
        if (enabled) updateState { copy(showPicker = true) } else applyAfkMode(false)
    }

    override fun confirmAfkEnabled() {
        applyAfkMode(true)
    }

    override fun dismissAfkPicker() {
        updateState { copy(showPicker = false) }
    }

    private fun applyAfkMode(enabled: Boolean) {
        // Without a device id nothing is persisted, and the picker is just closed.
        val deviceId = deviceId ?: run {
            updateState { copy(showPicker = false) }
            return
        }
        scope.launch {
            try {
                ImageEnhancementSettings.persistFlag(store, deviceId, enabled, cache.isTrialMode) { value ->
                    cache.record(value)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportError("account.record", e, UiString.RPC_ERROR_GENERIC)
            }
            // Re-read the stored flag whether or not the server call succeeded.
            updateState { copyWithAfk(this, loadAfkFlag()).copy(showPicker = false) }
        }
    }

    private fun loadAfkFlag(): Boolean {
        return ImageEnhancementSettings.readFlag(store, deviceId, cache.isTrialMode)
    }

    private fun copyWithAfk(base: AccountState.ContentState, afk: Boolean): AccountState.ContentState {
        // The default image background depends on the AFK flag, so it is recomputed whenever the
        // flag changes.
        return base.copy(afkMode = afk, imageDefaultBackground = ImageBackgroundSettings.resolve(store, afk))
    }

    override fun selectNickname(name: String) {
        AppSettings.saveNickname(store, name)
        updateState { copy(nickname = name) }
        // Retry the budget load if it had failed before.
        val current = _state.value
        // Only a recorded budget error triggers a reload. LoadingState never does.
        val hasBudgetError = when (current) {
            is AccountState.ContentState -> current.budgetError != null
            is AccountState.ErrorState -> current.underlying.budgetError != null
            else -> false
        }
        if (hasBudgetError) loadBudgetStatus()
    }

    override fun selectLanguage(tag: String) {
        AppearanceSettings.setLanguageTag(tag)
    }

    override fun selectCountry(country: String) {
        store.putString("settings_country", country)
        updateState { copy(country = country) }
    }

    override fun setImageDefaultSize(size: String) {
        store.putString("settings_image_default_size", size)
        updateState { copy(imageDefaultSize = size) }
    }

    override fun setImageDefaultShape(shape: ImageShape) {
        store.putString("settings_image_default_shape", shape.key)
        updateState { copy(shape = shape) }
    }

    override fun setImageDefaultFormat(format: String) {
        store.putString("settings_image_default_format", format)
        updateState { copy(imageDefaultFormat = format) }
    }

    override fun setImageDefaultBackground(enabled: Boolean) {
        store.putString(
            "settings_image_default_background",
            if (enabled) ImageBackgroundSettings.defaultBackground() else ImageOptions.backgrounds.first(),
        )
        updateState { copy(useDefaultBackground = enabled) }
    }

    override fun selectLocale(locale: VoiceInputMode) {
        ConnectionState.setVoiceInputMode(locale)
    }

    override fun signOut() {
        // A LoadingState means a sign-out is already running (it is set below), so a repeated call
        // is ignored. The previous content is kept so a failure can restore it.
        val current = when (val value = _state.value) {
            is AccountState.ContentState -> value
            is AccountState.ErrorState -> value.underlying
            is AccountState.LoadingState -> return
        }
        scope.launch {
            _state.value = AccountState.LoadingState
            try {
                // The cache entry is removed first. If that throws, the auth sign-out is never
                // attempted and the error state is shown instead.
                cache.removeAccount()
                authService.signOut()
                onDismiss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = AccountState.ErrorState(
                    strings.resolve(UiString.SIGN_OUT_FAILED),
                    current,
                )
            }
        }
    }

    override fun deleteAccount() {
        // Deletion starts only from ContentState. The deletingAccount flag is set before
        // launching, so a second call made while one is in flight returns early.
        val current = _state.value as? AccountState.ContentState ?: return
        if (current.deletingAccount) return
        updateState { copy(deletingAccount = true) }
        scope.launch {
            try {
                runAccountDeletion(cache, authService, strings, logger)

                onDismiss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.e(e) { "account.delete failed" }
                updateState {
                    // A blank exception message is stored as null rather than as an empty error.
                    copy(deletingAccount = false, deleteError = e.message?.takeIf { it.isNotBlank() })
                }
            }
        }
    }
}
