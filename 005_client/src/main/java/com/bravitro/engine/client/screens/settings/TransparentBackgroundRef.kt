package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards changes to the image transparent background setting to
 * SettingsViewModel.
 */
internal class TransparentBackgroundRef(private val target: SettingsViewModel): (Boolean) -> Unit {
    fun onImageTransparentBackgroundChanged2(enabled: Boolean) = target.onImageTransparentBackgroundChanged(enabled)
    override fun invoke(enabled: Boolean) = onImageTransparentBackgroundChanged2(enabled)
}
