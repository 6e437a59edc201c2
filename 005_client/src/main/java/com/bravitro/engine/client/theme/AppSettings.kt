package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.getStoredLanguage
import com.bravitro.engine.client.setOutputLanguage
import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Process-global settings: reading appearance and composer preferences. */
object AppSettings {
    /** Text-scale percentages offered in Settings. */
    val textScaleOptions: List<Int> = listOf(90, 100, 110, 125, 150)

    /**
     * All keys below share this one store, so a key name must not be reused for a different
     * setting.
     */
    private val prefs = SettingsStore("engine", Settings())

    // Custom accent color stored as a hex string, if any.
    private val customAccentColor: Color? =
        prefs.getStringOrNull("settings_theme_accent_custom")?.let(::parseHexColor)

    /**
     * Every stored value is checked on load: an unknown font falls back to System, a scale not in
     * textScaleOptions falls back to 100 (so a stored 95 reads as 100), and an unknown chrome name
     * falls back to Blurred.
     */
    private val mutableState = MutableStateFlow(
        ReadingAppearance(
            font = ReadingFont.entries.firstOrNull { it.name == prefs.getStringOrNull("reading_font") }
                ?: ReadingFont.System,
            scale = prefs.getInt("text_scale", 100).let { if (it in textScaleOptions) it else 100 },
            reducedMotion = prefs.getBoolean("reduced_motion", false),
            accent = ThemePalette.resolve(
                prefs.getStringOrNull("settings_theme_accent_picked"), prefs.getStringOrNull("settings_theme_accent"), customAccentColor,
            ),
            background = prefs.getStringOrNull("settings_theme_background")
                ?.let { name -> Background.entries.firstOrNull { it.name == name } },
            customAccent = customAccentColor,
            chrome = prefs.getStringOrNull("settings_theme_chrome")
                ?.let { name -> ChromeStyle.entries.firstOrNull { it.name == name } }
                ?: ChromeStyle.Blurred,
        ),
    )
    val state: StateFlow<ReadingAppearance> = mutableState.asStateFlow()

    private val mutableSelectedProfile = MutableStateFlow(getStoredLanguage(prefs))
    val selectedProfileFlow: StateFlow<String> = mutableSelectedProfile.asStateFlow()

    // Effort is session-only (not persisted).
    private val mutableEffort = MutableStateFlow<EffortLevel?>(null)
    val effortFlow: StateFlow<EffortLevel?> = mutableEffort.asStateFlow()

    /**
     * This runs at object initialization, so a value stored under the old key is dropped the first
     * time AppSettings is touched.
     */
    init {
        // Effort is not persisted; clear any stored value.
        prefs.remove("last_used_effort")
    }

    private val mutableSpeedControlsOpen = MutableStateFlow(prefs.getBoolean("composer_speed_controls_open", false))
    val speedControlsOpenFlow: StateFlow<Boolean> = mutableSpeedControlsOpen.asStateFlow()

    // Whether the workflow picker is shown.
    private val mutableWorkflowPicker = MutableStateFlow(prefs.getBoolean("settings_workflow_picker", false))
    val workflowPickerFlow: StateFlow<Boolean> = mutableWorkflowPicker.asStateFlow()
    private val mutableCommandsEnabled = MutableStateFlow(prefs.getBoolean("settings_commands_enabled", false))
    /** Whether the composer offers its command selector (a Settings switch, off by default). */
    val commandsEnabledFlow: StateFlow<Boolean> = mutableCommandsEnabled.asStateFlow()

    // Run-finished notifications; on by default.
    private val mutableRunNotifications = MutableStateFlow(prefs.getBoolean("settings_run_notifications", true))
    val runNotificationsFlow: StateFlow<Boolean> = mutableRunNotifications.asStateFlow()

    /** Persists the appearance settings and publishes the new state to all observers. */
    fun applySettings(s: ReadingAppearance) {
        // Throws IllegalArgumentException before anything is written, so a bad scale leaves both
        // the store and the state untouched.
        require(s.scale in textScaleOptions)
        prefs.putString("reading_font", s.font.name)
        prefs.putInt("text_scale", s.scale)
        prefs.putBoolean("reduced_motion", s.reducedMotion)
        // Theme settings are written only when they changed; a null value removes the stored key.
        if (s.accent != mutableState.value.accent) {
            val accent = s.accent
            // Clearing the accent removes both the picked key and the plain key, so fromStored
            // sees neither on the next launch.
            if (accent == null) { prefs.remove("settings_theme_accent_picked"); prefs.remove("settings_theme_accent") }
            else prefs.putString("settings_theme_accent_picked", accent.name)
        }
        if (s.background != mutableState.value.background) {
            val background = s.background
            if (background == null) prefs.remove("settings_theme_background") else prefs.putString("settings_theme_background", background.name)
        }
        if (s.customAccent != mutableState.value.customAccent) {
            val custom = s.customAccent
            if (custom == null) prefs.remove("settings_theme_accent_custom")
            else prefs.putString("settings_theme_accent_custom", toHexString(custom.value))
        }
        // Chrome is never null, so it is only ever overwritten and never removed.
        if (s.chrome != mutableState.value.chrome) prefs.putString("settings_theme_chrome", s.chrome.name)
        // The state is published after the writes, so observers never see a value that has not
        // been stored.
        mutableState.value = s
    }

    fun setSelectedProfile(name: String) {
        // The value is persisted before it is published, matching the order used in applySettings.
        setOutputLanguage(prefs, name)
        mutableSelectedProfile.value = name
    }

    /**
     * This is held in memory only and resets to null on every process start.
     */
    fun setEffort(level: EffortLevel?) { mutableEffort.value = level }

    fun setSpeedControlsOpen(open: Boolean) {
        prefs.putBoolean("composer_speed_controls_open", open); mutableSpeedControlsOpen.value = open
    }

    fun setWorkflowPicker(enabled: Boolean) {
        prefs.putBoolean("settings_workflow_picker", enabled); mutableWorkflowPicker.value = enabled
    }

    fun setCommandsEnabled(enabled: Boolean) {
        prefs.putBoolean("settings_commands_enabled", enabled); mutableCommandsEnabled.value = enabled
    }

    fun setRunNotifications(enabled: Boolean) {
        prefs.putBoolean("settings_run_notifications", enabled); mutableRunNotifications.value = enabled
    }

    // "Progress detail" mode; null when unset.
    private val progressDetail = MutableStateFlow(progressDetailFromName(prefs.getStringOrNull("settings_progress_detail")))
    val progressDetailFlow: StateFlow<ProgressDetail?> = progressDetail.asStateFlow()

    // Whether the themes card on the appearance screen has been seen.
    private val themesCardSeen = MutableStateFlow(prefs.getBoolean("appearance.themes_card_seen", false))
    val themesCardSeenFlow: StateFlow<Boolean> = themesCardSeen.asStateFlow()

    // Persists the "Progress detail" mode; null clears it.
    fun setProgressDetail(mode: ProgressDetail?) {
        if (mode == null) prefs.remove("settings_progress_detail") else prefs.putString("settings_progress_detail", mode.name)
        progressDetail.value = mode
    }

    /** One-shot (non-observed) read of the progress detail mode from a fresh settings store. */
    fun getProgressDetail(): ProgressDetail? =
        progressDetailFromName(SettingsStore("engine", Settings()).getStringOrNull("settings_progress_detail"))

    /** Marks the themes card as seen. */
    fun markThemesCardSeen() {
        prefs.putBoolean("appearance.themes_card_seen", true)
        themesCardSeen.value = true
    }

    // Reverses [markThemesCardSeen] so the themes card shows again.
    fun resetThemesCardSeen() {
        // Removing the key reads back as false, matching the load default.
        prefs.remove("appearance.themes_card_seen")
        themesCardSeen.value = false
    }

    private fun progressDetailFromName(name: String?): ProgressDetail? = ProgressDetail.entries.firstOrNull { it.name == name }

    /** Stores the name the user goes by in [settings] (the settings page's store). */
    fun saveNickname(settings: Settings, name: String) {
        settings.putString("settings_nickname", name)
    }
}
