package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards each enhanced images setting change to SettingsViewModel.
 */
internal class EnhancedImagesChangedRef(private val target: SettingsViewModel): (Boolean) -> Unit {
    fun onEnhancedImagesChanged2(enabled: Boolean) = target.onEnhancedImagesChanged(enabled)
    override fun invoke(enabled: Boolean) = onEnhancedImagesChanged2(enabled)
}
