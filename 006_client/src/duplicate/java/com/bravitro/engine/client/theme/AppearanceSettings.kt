package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.CountryResolver
import com.bravitro.engine.client.SettingsStore
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persisted appearance and composer preferences, each exposed as a [StateFlow] and written
 * through to the "engine" [SettingsStore]. The text scale is stored as an integer percent and
 * must be one of [textScaleSteps].
 */
object AppearanceSettings {
    /** Allowed text scale percentages. */
    val textScaleSteps = listOf(90, 100, 110, 125, 150)

    /**
     * getProgressDetail opens its own store under this same "engine" name.
     */
    private val settings = SettingsStore("engine", Settings())

    /**
     * Read once and passed to both accent and customAccent below, so the two fields start from the
     * same parsed color.
     */
    private val customAccent: Color? =
        settings.getStringOrNull("settings_theme_accent_custom")?.let(::parseHexColor)
    /**
     * Stored values that no longer match are replaced on load. An unknown font name gives System,
     * and a scale outside textScaleSteps (say 115) gives 100. An unknown chrome gives Blurred, and
     * an unknown background gives null.
     */
    private val readingState =
        MutableStateFlow(
            ReadingAppearance(
                font = ReadingFont.entries.firstOrNull { it.name == settings.getStringOrNull("reading_font") } ?: ReadingFont.System,
                scale = settings.getInt("text_scale", 100).takeIf { it in textScaleSteps } ?: 100,
                reducedMotion = settings.getBoolean("reduced_motion", false),
                accent = ThemePalette.fromSettings(settings.getStringOrNull("settings_theme_accent_picked"), settings.getStringOrNull("settings_theme_accent"), customAccent),
                background = BackgroundChoice.entries.firstOrNull {
                    it.name == settings.getStringOrNull("settings_theme_background")
                },
                customAccent = customAccent,
                chrome = ChromeStyle.entries.firstOrNull {
                    it.name == settings.getStringOrNull("settings_theme_chrome")
                } ?: ChromeStyle.Blurred,
            ),
        )
    val readingStateFlow: StateFlow<ReadingAppearance> = readingState.asStateFlow()

    /** The stored app language tag. */
    private val languageTag = MutableStateFlow(CountryResolver.loadLanguageTag(settings))
    val languageTagFlow: StateFlow<String> = languageTag.asStateFlow()

    // The composer's effort level, restored from settings; the obsolete
    // "last_used_effort" key is cleared on load.
    private val effortLevel =
        MutableStateFlow(
            settings.getStringOrNull("composer_unsent_speed")
                ?.let { name -> EffortLevel.entries.firstOrNull { it.name == name } },
        ).also { settings.remove("last_used_effort") }
    /**
     * Stays null when the key is missing or holds a name not in EffortLevel.
     */
    val effortLevelFlow: StateFlow<EffortLevel?> = effortLevel.asStateFlow()

    // Whether the composer's speed controls are open; closed by default.
    private val speedControlsOpen = MutableStateFlow(settings.getBoolean("composer_speed_controls_open", false))
    val speedControlsOpenFlow: StateFlow<Boolean> = speedControlsOpen.asStateFlow()

    // "Workflow picker" toggle, off by default.
    private val workflowPicker = MutableStateFlow(settings.getBoolean("settings_workflow_picker", false))
    val workflowPickerFlow: StateFlow<Boolean> = workflowPicker.asStateFlow()

    // "Run notifications" toggle, on by default.
    private val runNotifications = MutableStateFlow(settings.getBoolean("settings_run_notifications", true))
    val runNotificationsFlow: StateFlow<Boolean> = runNotifications.asStateFlow()

    // "Progress detail" mode; null when unset.
    private val progressDetail =
        MutableStateFlow(progressDetailFromName(settings.getStringOrNull("settings_progress_detail")))
    val progressDetailFlow: StateFlow<ProgressDetail?> = progressDetail.asStateFlow()

    // Whether the themes card on the appearance screen has been seen.
    private val themesCardSeen =
        MutableStateFlow(settings.getBoolean("appearance.themes_card_seen", false))
    val themesCardSeenFlow: StateFlow<Boolean> = themesCardSeen.asStateFlow()

    /**
     * Persists every reading-appearance control at once. The scale must be one of
     * [textScaleSteps]; theme keys are only written when they differ from the current state.
     */
    fun saveReadingState(value: ReadingAppearance) {
        // Throws before any key is written, so a bad scale leaves both storage and state
        // unchanged.
        require(value.scale in textScaleSteps)
        settings.putString("reading_font", value.font.name)
        settings.putInt("text_scale", value.scale)
        settings.putBoolean("reduced_motion", value.reducedMotion)
        // A null accent clears both the picked key and the older "settings_theme_accent" key,
        // which load also reads.
        if (value.accent != readingState.value.accent) value.accent?.let { settings.putString("settings_theme_accent_picked", it.name) } ?: run { settings.remove("settings_theme_accent_picked"); settings.remove("settings_theme_accent") }
        if (value.background != readingState.value.background) value.background?.let { settings.putString("settings_theme_background", it.name) } ?: settings.remove("settings_theme_background")
        if (value.customAccent != readingState.value.customAccent) value.customAccent?.let { settings.putString("settings_theme_accent_custom", toHexString(it.value)) } ?: settings.remove("settings_theme_accent_custom")
        // chrome is never null, so a change is always a write, never a removal.
        if (value.chrome != readingState.value.chrome) settings.putString("settings_theme_chrome", value.chrome.name)
        // Assigned last because the theme checks above compare against the previous value.
        // Assigning earlier would make every theme key look unchanged and skip its write.
        readingState.value = value
    }

    /** Persists the app language tag. */
    fun setLanguageTag(
        tag: String,
    ) {
        // Storage is written before the flow is updated, the same order every setter here follows.
        CountryResolver.saveLanguageTag(settings, tag)
        languageTag.value = tag
    }

    /** Persists the composer's effort level; null clears it. */
    fun setEffortLevel(level: EffortLevel?) {
        // Removing the key rather than storing a marker makes load find no key and restore null.
        if (level == null) settings.remove("composer_unsent_speed") else settings.putString("composer_unsent_speed", level.name)
        effortLevel.value = level
    }

    /** Persists whether the composer's speed controls are open. */
    fun setSpeedControlsOpen(open: Boolean) {
        settings.putBoolean("composer_speed_controls_open", open)
        speedControlsOpen.value = open
    }

    /** Persists the "Workflow picker" toggle. */
    fun setWorkflowPicker(enabled: Boolean) {
        settings.putBoolean("settings_workflow_picker", enabled)
        workflowPicker.value = enabled
    }

    /** Persists the "Run notifications" toggle. */
    fun setRunNotifications(enabled: Boolean) {
        settings.putBoolean("settings_run_notifications", enabled)
        runNotifications.value = enabled
    }

    // Persists the "Progress detail" mode; null clears it.
    fun setProgressDetail(mode: ProgressDetail?) {
        if (mode == null) settings.remove("settings_progress_detail") else settings.putString(
            "settings_progress_detail",
            mode.name,
        )
        progressDetail.value = mode
    }

    /** One-shot (non-observed) read of the progress detail mode from a fresh settings store. */
    fun getProgressDetail(): ProgressDetail? =
        progressDetailFromName(SettingsStore("engine", Settings()).getStringOrNull("settings_progress_detail"))

    /** Marks the themes card as seen. */
    fun markThemesCardSeen() {
        settings.putBoolean("appearance.themes_card_seen", true)
        themesCardSeen.value = true
    }

    // Reverses [markThemesCardSeen] so the themes card shows again.
    fun resetThemesCardSeen() {
        // Removing the key reads back as false, matching the load default.
        settings.remove("appearance.themes_card_seen")
        themesCardSeen.value = false
    }
}
