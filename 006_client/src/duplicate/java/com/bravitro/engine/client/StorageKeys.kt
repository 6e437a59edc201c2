/*
 * Supplies the storage key strings for client preferences and for per-account, per-chat or
 * per-operation state. Fixed keys are constants, and the functions build keys by appending ids to
 * a fixed prefix. Some append the id as is, and others first encode it to UTF-8 and pass it
 * through hex(). isForeignChatsProjectId reads keys made by chatsProjectIdKey to pick out entries
 * that belong to another account.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.mirror.hex

public object StorageKeys {
    /**
     * defaultEnabled, composerSpeedFlag and notificationsFlag are Boolean constants, not key
     * strings.
     */
    public const val defaultEnabled: Boolean = false
    public const val namespace: String = "engine"
    /**
     * Each string here is the stored identity of its value, so changing one, including a version
     * suffix such as .v2, leaves values saved under the old string unreachable through this
     * constant.
     */
    public const val onboardingCompleted: String = "onboarding.completed.v2"
    public const val firstScreenTourAsked: String = "first_screen.tour_asked"
    public const val onboardingFirstTask: String = "onboarding.first_task"
    public const val onboardingFirstTaskDraft: String = "onboarding.first_task.draft"
    public const val debugServerProduction: String = "debug.server.production.v1"
    public const val lastUsedEffortName: String = "last_used_effort"
    public const val composerUnsentSpeed: String = "composer_unsent_speed"
    public const val composerSpeedControlsOpen: String = "composer_speed_controls_open"
    public const val composerSpeedFlag: Boolean = false
    public const val projectBindingLegacyOwner: String = "project_binding.legacy_owner.v1"
    public const val outputLanguage: String = "output_language"
    public const val outputLanguageFollowsMessage: String = "output_language.follows_message"
    public const val settingsCountry: String = "settings_country"
    public const val readingFont: String = "reading_font"
    public const val textScale: String = "text_scale"
    public const val reducedMotion: String = "reduced_motion"
    public const val settingsThemeAccent: String = "settings_theme_accent"
    public const val settingsThemeAccentPicked: String = "settings_theme_accent_picked"
    public const val settingsThemeAccentCustom: String = "settings_theme_accent_custom"
    public const val settingsThemeBackground: String = "settings_theme_background"
    public const val settingsThemeChrome: String = "settings_theme_chrome"
    public const val settingsImageDefaultSize: String = "settings_image_default_size"
    public const val settingsImageDefaultFormat: String = "settings_image_default_format"
    public const val settingsImageDefaultShape: String = "settings_image_default_shape"
    public const val settingsImageDefaultBackground: String = "settings_image_default_background"
    public const val settingsVoiceInput: String = "settings_voice_input"
    public const val settingsUiLanguage: String = "settings_ui_language"
    public const val settingsUiLanguagePlatformSynced: String = "settings_ui_language_platform_synced"
    public const val settingsThemeMode: String = "settings_theme_mode"
    public const val settingsWorkflowColors: String = "settings_workflow_colors"
    public const val settingsWorkflowPicker: String = "settings_workflow_picker"
    public const val notificationsFlag: Boolean = true
    public const val settingsRunNotifications: String = "settings_run_notifications"
    public const val settingsProgressDetail: String = "settings_progress_detail"
    public const val profileMemoryNoticeSeen: String = "profile.memory_notice_seen"
    public const val profileImportOfferSeen: String = "profile.import_offer_seen"
    public const val skillsTapTipSeen: String = "skills.tap_tip_seen"
    public const val signInAgeConfirmedAge: String = "sign_in.age_confirmed_age"
    public const val signInAgeRefusedAtMs: String = "sign_in.age_refused_at_ms"
    public const val themesCardSeen: String = "appearance.themes_card_seen"
    public const val imageEnhancedPending: String = "image_enhanced.pending"

    /**
     * Encodes opId as UTF-8, passes the bytes through hex() and keeps at most the first 32
     * characters, so two opIds whose results agree in those characters share one key.
     */
    public fun enhancedChoiceKey(opId: String): String =
        "enhanced_choice." + opId.encodeToByteArray().hex().take(32)

    public fun imageEnhancedKey(opId: String): String =
        "image_enhanced." + opId.encodeToByteArray().hex().take(32)

    /**
     * accountId and chatId are joined with a newline before encoding, so ("ab", "c") and ("a",
     * "bc") give different input strings. Unlike the single-id keys, the result is not truncated,
     * so the key grows with the ids. Every two-id key below uses the same scheme.
     */
    public fun imageDraftKey(accountId: String, chatId: String): String =
        "image_draft." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun topUpHoldKey(nonceHex: String): String =
        "top_up_hold." + nonceHex.encodeToByteArray().hex().take(32)

    /**
     * This is the only builder that puts namespace in front, and it appends code unencoded: for
     * code "x" the key is engine.audio.voice.x.
     */
    public fun audioVoiceKey(code: String): String = "$namespace.audio.voice.$code"

    private const val lastUsedCommandName: String = "last_used_command"
    /**
     * accountId is appended unencoded after a dot, so an id that contains dots yields a key with
     * extra segments.
     */
    public fun lastUsedCommandKey(accountId: String): String =
        "$lastUsedCommandName.${accountId}"

    public fun promptDraftKey(accountId: String, chatId: String): String =
        "prompt_draft." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun unconfirmedSendKey(accountId: String, chatId: String): String =
        "unconfirmed_send." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun redirectOfferKey(accountId: String, chatId: String): String =
        "redirect_offer." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun sourceFilesKey(accountId: String, chatId: String): String =
        "source_files." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun pinnedFilesKey(accountId: String, chatId: String): String =
        "pinned_files." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun deliverableBaselineKey(accountId: String, chatId: String): String =
        "deliverable_baseline." + "$accountId\n$chatId".encodeToByteArray().hex()

    public fun accountPlainKeysKey(accountId: String): String =
        "account_plain_keys." + accountId.encodeToByteArray().hex().take(32)

    public fun accountFolderBaselineKey(accountId: String): String =
        "account_folder_baseline_keys." + accountId.encodeToByteArray().hex().take(32)

    public fun runHistoryKey(accountId: String, chatId: String): String =
        "run_history." + "$accountId\n$chatId".encodeToByteArray().hex()

    /**
     * This is the prefix for per-account keys. The public chatsProjectId has the same text but is
     * the bare key, with no dot and no account suffix.
     */
    private const val chatsProjectIdName: String = "chats_project_id"

    public const val chatsProjectId: String = "chats_project_id"

    public fun chatsProjectIdKey(accountId: String): String = "$chatsProjectIdName.$accountId"

    public fun dailyPictureSamplesSeenKey(id: String): String = "daily_picture.samples_seen.$id"

    /**
     * Returns true only for a key that starts with "chats_project_id." and is not the owner's key.
     * With ownerUserId "u1", chats_project_id.u2 gives true and chats_project_id.u1 gives false.
     * The bare chats_project_id also gives false, because it lacks the trailing dot.
     */
    public fun isForeignChatsProjectId(key: String, ownerUserId: String): Boolean =
        key.startsWith("$chatsProjectIdName.") &&
            key != chatsProjectIdKey(ownerUserId)
}
