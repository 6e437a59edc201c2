package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.audio.VoiceInputMode

/**
 * Settings screen state: [Loading] while the screen loads, then [Content]. [Error] keeps the
 * [Content] so it can be rendered alongside the error message.
 */
sealed interface PrefixedSettings {
    /**
     * A data object with no fields, so nothing that was loaded is kept while the screen is in this
     * state.
     */
    data object Loading : PrefixedSettings

    /**
     * Loaded settings. Fields not passed in start at their "not set / not loaded" defaults;
     * [deviceLocale] defaults to [deviceLanguage].
     */
    data class Content(
        val account: String,
        val appearance: ThemeMode?,
        val enhancedImages: Boolean = false,
        val confirmingEnhanced: Boolean = false,
        val uiLanguage: String = "",
        val outputLanguage: String = "",
        val deviceLanguage: String = "en",
        val deviceLocale: String = deviceLanguage,
        val country: String = "",
        val deviceCountry: String? = null,
        val imageDefaultSize: String = "1.5K",
        val imageDefaultShape: AspectRatio = AspectRatio.SQUARE,
        val imageDefaultFormat: String = ImageSizing.SUPPORTED_FORMATS.first(),
        val imageTransparentBackground: Boolean = false,
        val voiceInput: VoiceInputMode? = null,
        val usage: Usage? = null,
        val allowanceSummary: String? = null,
        val allowanceError: String? = null,
        val deletingAccount: Boolean = false,
        val deleteAccountError: String? = null,
        val profile: UserProfileDto = UserProfileDto(),
        val memories: List<UserMemoryDto>? = null,
        val memoriesFull: Boolean = false,
    ) : PrefixedSettings

    /**
     * Carries a full Content rather than a partial one, so the loaded settings stay on screen
     * beneath the message instead of falling back to Loading.
     */
    data class Error(
        val message: String,
        val content: Content,
    ) : PrefixedSettings
}
