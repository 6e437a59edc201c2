package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards back navigation to SettingsViewModel without changing it.
 */
internal class BackRef(private val target: SettingsViewModel): () -> Unit {
    fun onBack2() = target.onBack()
    override fun invoke() = onBack2()
}
