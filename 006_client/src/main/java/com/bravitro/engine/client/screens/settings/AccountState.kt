package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.PictureSizing
import com.bravitro.engine.api.memory.ImportField
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.theme.ThemeMode

/**
 * State of the account screen.
 */
internal sealed interface AccountState {
    /** A load is in progress. */
    data object Loading : AccountState

    /** The loaded account content. */
    data class Content(
        val account: String,
        val appearance: ThemeMode?,
        /** Whether enhanced images are turned on. */
        val enhancedImages: Boolean = false,
        /** True while the enhanced-images confirmation is on screen. */
        val confirmingEnhanced: Boolean = false,
        val uiLanguage: String = "",
        val outputLanguage: String = "",
        /** The language the device reports. */
        val deviceLanguage: String = "en",
        /** The locale the device reports. */
        val deviceLocale: String = deviceLanguage,
        /** The chosen country code; "" when none is chosen. */
        val country: String = "",
        /** The detected country; `null` when unknown. */
        val deviceCountry: String? = null,
        /** The default image render size. */
        val imageDefaultSize: String = "1.5K",
        /** The default image aspect ratio. */
        val imageDefaultShape: AspectRatio = AspectRatio.SQUARE,
        /** The default image output format: the first [PictureSizing.outputFormats] entry. */
        val imageDefaultFormat: String = PictureSizing.outputFormats.first(),
        /** Whether images default to a transparent background. */
        val imageTransparentBackground: Boolean = false,
        val voiceInput: VoiceInputMode? = null,
        val usage: Usage? = null,
        /** Summary line for the allowance bar. */
        val allowanceSummary: String? = null,
        /** Error shown with the allowance bar. */
        val allowanceError: String? = null,
        val deletingAccount: Boolean = false,
        val deleteAccountError: String? = null,
        val profile: UserProfileDto = UserProfileDto(),
        val memories: List<UserMemoryDto>? = null,
        val memoriesFull: Boolean = false,
        /** The business profile, if any. */
        val business: BusinessProfileDto? = null,
    ) : AccountState

    /** An error message together with the content it applies to. */
    data class Error(
        val message: String,
        val content: Content,
        /** The import fields that were refused. */
        val refusedFields: List<ImportField> = emptyList(),
    ) : AccountState
}
