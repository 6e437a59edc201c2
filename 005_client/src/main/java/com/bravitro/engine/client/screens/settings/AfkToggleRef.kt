package com.bravitro.engine.client.screens.settings

/**
 * Function object for the AFK toggle; each call forwards the flag to SettingsViewModel.
 */
internal class AfkToggleRef(private val target: SettingsViewModel): (Boolean) -> Unit {
    fun onAfkToggle2(enabled: Boolean) = target.onAfkToggle(enabled)
    override fun invoke(enabled: Boolean) = onAfkToggle2(enabled)
}
