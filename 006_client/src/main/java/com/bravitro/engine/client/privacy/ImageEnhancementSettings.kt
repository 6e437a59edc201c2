/*
 * Keeps a per-key enhanced-pictures choice in Settings, gated by a feature-enabled flag.
 * persistFlag writes the choice a callback returns, resolvePendingFlag takes it from a per-account
 * or shared pending value, and writeFlag stores it or removes it when null.
 */
package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.StorageKeys
import com.russhwolf.settings.Settings

/**
 * Stored per-key flags for the enhanced pictures feature and their pending choice.
 */
object ImageEnhancementSettings {
    const val enhancedPicturesFeature: String = "feature.enhanced_pictures"

    fun isEnhancedPicturesEnabled(settings: Map<String, Boolean>): Boolean = settings[enhancedPicturesFeature] == true

    fun readFlag(settings: Settings, key: String?, enabled: Boolean): Boolean =
        enabled && key != null && settings.getBoolean(StorageKeys.enhancedChoiceKey(key), false)

    /**
     * With the feature off this is always true, whatever is stored.
     */
    fun hasStoredFlag(settings: Settings, key: String, enabled: Boolean): Boolean =
        !enabled || settings.hasKey(StorageKeys.enhancedChoiceKey(key))

    suspend fun persistFlag(
        settings: Settings,
        key: String,
        enabled: Boolean,
        enhanced: Boolean,
        onPersist: suspend (Boolean) -> Boolean,
    ) {
        // The callback gets false when the feature is off, and its returned value, not enhanced,
        // is what gets written.
        val persisted = onPersist(enabled && enhanced)
        writeFlag(settings, key, persisted, enabled)
    }

    suspend fun resolvePendingFlag(
        settings: Settings,
        key: String,
        enhanced: Boolean?,
        enabled: Boolean,
        consumePending: suspend () -> Boolean?,
    ) {
        val accountKey = StorageKeys.imageEnhancedKey(key)
        val configured = if (settings.hasKey(accountKey)) {
            settings.getBoolean(accountKey, false)
        } else {
            settings.getBoolean("image_enhanced.pending", false)
        }
        // An explicit enhanced wins; otherwise consumePending runs only when enabled and
        // configured are both true, so enhanced null, enabled true, configured false gives null
        // and removes the stored choice.
        val resolved = enhanced ?: if (enabled && configured) consumePending() else null
        writeFlag(settings, key, resolved, enabled)
        // Pending values are cleared only once a choice was resolved, so a null result leaves them
        // for a later call.
        if (resolved != null) {
            settings.remove(accountKey)
            settings.remove("image_enhanced.pending")
        }
    }

    private fun writeFlag(settings: Settings, key: String, enhanced: Boolean?, enabled: Boolean) {
        val storageKey = StorageKeys.enhancedChoiceKey(key)
        if (enhanced == null) {
            settings.remove(storageKey)
        } else {
            settings.putBoolean(storageKey, enhanced && enabled)
        }
    }
}
