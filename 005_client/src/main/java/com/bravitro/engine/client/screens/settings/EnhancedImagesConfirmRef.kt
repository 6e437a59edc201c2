package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards confirmation of the enhanced images prompt to SettingsViewModel.
 */
internal class EnhancedImagesConfirmRef(private val target: SettingsViewModel): () -> Unit {
    fun onEnhancedImagesConfirmed2() = target.onEnhancedImagesConfirmed()
    override fun invoke() = onEnhancedImagesConfirmed2()
}
