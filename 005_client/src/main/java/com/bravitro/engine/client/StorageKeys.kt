package com.bravitro.engine.client

import com.bravitro.engine.client.mirror.sha256Hex

/**
 * Storage keys used by the engine.
 */
object StorageKeys {
    const val ENGINE_SCOPE = "engine"
    /**
     * The ".v2" suffix makes this a different key from any earlier version, so values stored under
     * another key are not read.
     */
    const val ONBOARDING_COMPLETED = "onboarding.completed.v2"
    const val ONBOARDING_FIRST_TASK = "onboarding.first_task"
    const val THEME_MODE = "settings_theme_mode"
    const val THEME_ACCENT = "settings_theme_accent"
    // Whether the in-app accent has been picked by the user.
    const val THEME_ACCENT_PICKED = "settings_theme_accent_picked"
    const val THEME_ACCENT_CUSTOM = "settings_theme_accent_custom"
    const val THEME_BACKGROUND = "settings_theme_background"
    const val THEME_CHROME = "settings_theme_chrome"
    const val READING_FONT = "reading_font"
    const val TEXT_SCALE = "text_scale"
    const val REDUCED_MOTION = "reduced_motion"
    const val OUTPUT_LANGUAGE = "output_language"
    const val OUTPUT_LANGUAGE_FOLLOWS_MESSAGE = "output_language.follows_message"
    const val WORKFLOW_COLORS = "settings_workflow_colors"
    const val WORKFLOW_PICKER = "settings_workflow_picker"

    // Id-derived keys end in the first 32 characters of the id's hex digest.
    fun topUpHoldKey(userId: String): String {
        // A digest hides the raw id in the key; for example, any user id gives "top_up_hold." plus
        // 32 hex characters, so the key length never depends on the id.
        val digest = sha256Hex(userId.encodeToByteArray()).take(32)
        return "top_up_hold.$digest"
    }

    const val RUN_NOTIFICATIONS = "settings_run_notifications"

    // Whether the composer's speed controls are expanded.
    const val COMPOSER_SPEED_CONTROLS_OPEN = "composer_speed_controls_open"
    const val COMPOSER_SPEED_CONTROLS_OPEN_DEFAULT = false

    // Auth/onboarding markers.
    const val AGE_CONFIRMED = "sign_in.age_confirmed"
    const val MEMORY_NOTICE_SEEN = "profile.memory_notice_seen"
    const val SKILLS_TAP_TIP_SEEN = "skills.tap_tip_seen"

    const val EXPERIMENTAL_FEATURES_DEFAULT = false
    const val RUN_NOTIFICATIONS_DEFAULT = true

    // Image-creation defaults.
    const val IMAGE_DEFAULT_SIZE = "settings_image_default_size"
    const val IMAGE_DEFAULT_FORMAT = "settings_image_default_format"
    const val IMAGE_DEFAULT_SHAPE = "settings_image_default_shape"
    const val IMAGE_DEFAULT_BACKGROUND = "settings_image_default_background"

    const val VOICE_INPUT = "settings_voice_input"

    // Language and country pickers.
    const val UI_LANGUAGE = "settings_ui_language"
    const val UI_LANGUAGE_PLATFORM_SYNCED = "settings_ui_language_platform_synced"
    const val SETTINGS_COUNTRY = "settings_country"

    const val LAST_USED_EFFORT = "last_used_effort"

    fun runHistoryKey(userId: String, projectId: String): String =
        "run_history." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    /** Last-used command, keyed per slot. */
    private const val LAST_USED_COMMAND = "last_used_command"
    /**
     * The slot key is appended raw, unhashed, so its characters appear in the stored key as given.
     */
    fun lastUsedCommandKeyFor(slotKey: String): String = "$LAST_USED_COMMAND.$slotKey"

    const val LEGACY_PROJECT_BINDING = "project_binding.legacy_owner.v1"

    // The per-account key is "$CHATS_PROJECT_ID.<userId>".
    const val CHATS_PROJECT_ID = "chats_project_id"
    private const val CHATS_PROJECT_ID_KEY_PREFIX = "chats_project_id"
    fun chatsProjectIdKeyFor(userId: String): String = "$CHATS_PROJECT_ID_KEY_PREFIX.$userId"

    /**
     * True only for another account's per-account key; the bare CHATS_PROJECT_ID key lacks the
     * trailing dot and never matches.
     */
    fun isOtherChatsProjectKey(key: String, userId: String): Boolean =
        key.startsWith("$CHATS_PROJECT_ID_KEY_PREFIX.") && key != chatsProjectIdKeyFor(userId)

    fun promptDraftKey(userId: String, projectId: String): String =
        "prompt_draft." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    fun unconfirmedSendKey(userId: String, conversationId: String): String =
        "unconfirmed_send." + sha256Hex("$userId\n$conversationId".encodeToByteArray()).take(32)

    /** A new chat's first send, saved under its hand-off key until the daemon takes it. */
    fun handOffSendKey(chatId: String, handOffKey: String): String =
        "hand_off_send." + sha256Hex("$chatId\n$handOffKey".encodeToByteArray()).take(32)

    fun redirectOfferKey(userId: String, conversationId: String): String =
        "redirect_offer." + sha256Hex("$userId\n$conversationId".encodeToByteArray()).take(32)

    fun sourceFilesKey(userId: String, projectId: String): String =
        "source_files." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    fun pinnedFilesKey(userId: String, projectId: String): String =
        "pinned_files." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    fun deliverableBaselineKey(userId: String, projectId: String): String =
        "deliverable_baseline." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    fun accountPlainKeysKey(userId: String): String {
        val digest = sha256Hex(userId.encodeToByteArray()).take(32)
        return "account_plain_keys.$digest"
    }

    fun accountFolderBaselineKey(userId: String): String {
        val digest = sha256Hex(userId.encodeToByteArray()).take(32)
        return "account_folder_baseline_keys.$digest"
    }

    // Debug builds: whether to use the production server.
    const val DEBUG_SERVER_PRODUCTION = "debug.server.production.v1"

    // Pending image-enhancement marker; the per-task key is built by [imageEnhancedKey].
    const val IMAGE_ENHANCED_PENDING = "image_enhanced.pending"

    /**
     * Per-task keys share the "image_enhanced." prefix with IMAGE_ENHANCED_PENDING but add a
     * digest, so the two never collide.
     */
    fun imageEnhancedKey(taskKey: String): String {
        val digest = sha256Hex(taskKey.encodeToByteArray()).take(32)
        return "image_enhanced.$digest"
    }

    // The enhanced-pictures choice per owner, beside the per-task [imageEnhancedKey].
    fun enhancedChoiceKey(owner: String): String =
        "enhanced_choice." + sha256Hex(owner.encodeToByteArray()).take(32)

    fun imageDraftKey(userId: String, projectId: String): String =
        "image_draft." + sha256Hex("$userId\n$projectId".encodeToByteArray()).take(32)

    // Cached audio clip for a voice.
    fun voiceAudioKey(voiceId: String): String = "engine.audio.voice.$voiceId"

    // Set once the account has seen the daily picture's sample prompts.
    fun dailyPictureSamplesSeenKey(userId: String): String =
        "daily_picture.samples_seen." + sha256Hex(userId.encodeToByteArray()).take(32)
}
