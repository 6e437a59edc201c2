package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards dismissal of the enhanced images prompt to SettingsViewModel.
 */
internal class EnhancedImagesDismissRef(private val target: SettingsViewModel): () -> Unit {
    fun onEnhancedImagesDismissed2() = target.onEnhancedImagesDismissed()
    override fun invoke() = onEnhancedImagesDismissed2()
}
