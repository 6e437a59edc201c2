package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.theme.ThemeMode
import kotlinx.coroutines.flow.StateFlow

/**
 * What the settings pages call on the settings component (005 names it ProfileState).
 */
internal interface SettingsViewModel {
    val state: StateFlow<AccountState>

    val importActions: ImportActions

    /** The page open now; [setTab] changes it. */
    fun getScreenState(): StateFlow<Screen>

    fun setTab(target: Screen)

    fun onBack()

    fun onThemeModeChanged(mode: ThemeMode?)

    fun onAfkToggle(enabled: Boolean)

    fun onEnhancedImagesChanged(enabled: Boolean)

    fun onEnhancedImagesConfirmed()

    fun onEnhancedImagesDismissed()

    fun onImageTransparentBackgroundChanged(enabled: Boolean)

    fun onVoiceInputChanged(mode: VoiceInputMode)

    fun onOpenPlanAndCredits()

    fun onRefreshAllowance()

    fun onDeleteAccount()

    fun setUserProfile(updated: UserProfileDto)

    fun setBusinessProfile(updated: BusinessProfileDto)

    fun deleteMemory(memoryId: String)

    fun clearMemories()

    /** Opens the chat a memory was said in. */
    fun openMemoryChat(sessionId: String)
}
