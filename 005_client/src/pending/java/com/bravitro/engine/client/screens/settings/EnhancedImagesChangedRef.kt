package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards each enhanced images setting change to ProfileState.
 */
internal class EnhancedImagesChangedRef(private val target: ProfileState): (Boolean) -> Unit {
    fun onEnhancedImagesChanged2(enabled: Boolean) = target.onEnhancedImagesChanged(enabled)
    override fun invoke(enabled: Boolean) = onEnhancedImagesChanged2(enabled)
}
