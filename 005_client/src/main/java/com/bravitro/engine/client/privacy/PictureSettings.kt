package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.StorageKeys
import com.russhwolf.settings.Settings

/**
 * Reads and writes the per-account Pictures consent flag.
 */
internal object PictureSettings {
    const val ENHANCED_PICTURES_KEY = "feature.enhanced_pictures"
    /**
     * Flag stored before any owner existed; migrateLegacyFlag moves it under an account key.
     */
    private const val LEGACY_PENDING_KEY = "image_enhanced.pending"

    /** Whether the enhanced-pictures feature flag is set to `true`. */
    fun isEnhancedPicturesEnabled(features: Map<String, Boolean>): Boolean =
        features[ENHANCED_PICTURES_KEY] == true

    /**
     * Read the per-account Pictures flag. Returns `false` when Pictures is not
     * offered or there is no owner.
     */
    fun readPictureFlag(
        settings: Settings,
        owner: String?,
        offered: Boolean,
    ): Boolean = offered && owner != null &&
        settings.getBoolean(StorageKeys.imageEnhancedKey(owner), false)

    /** Pictures has made a per-account yes/no choice. */
    fun hasPictureFlag(
        settings: Settings,
        owner: String,
        offered: Boolean,
    ): Boolean = !offered || settings.hasKey(StorageKeys.imageEnhancedKey(owner))

    /** Persist a confirmed Pictures choice. */
    fun writePictureFlag(
        settings: Settings,
        owner: String,
        selected: Boolean,
        offered: Boolean,
    ) {
        // Stored as false when Pictures is not offered, so a selected toggle never records an
        // opt-in for an unoffered feature.
        settings.putBoolean(StorageKeys.imageEnhancedKey(owner), selected && offered)
    }

    /** Moves the legacy pending flag to the account's key if it has none, then removes it. */
    fun migrateLegacyFlag(
        settings: Settings,
        owner: String,
    ) {
        val accountKey = StorageKeys.imageEnhancedKey(owner)
        // An existing per-account choice wins; the legacy value is copied only into an empty slot.
        if (!settings.hasKey(accountKey) && settings.hasKey(LEGACY_PENDING_KEY)) {
            settings.putBoolean(accountKey, settings.getBoolean(LEGACY_PENDING_KEY, false))
        }
        // Removed in every case, so the legacy flag is migrated to at most one account.
        settings.remove(LEGACY_PENDING_KEY)
    }
}
