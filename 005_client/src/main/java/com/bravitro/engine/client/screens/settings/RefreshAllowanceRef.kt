package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards a request to refresh the allowance to SettingsViewModel.
 */
internal class RefreshAllowanceRef(private val target: SettingsViewModel): () -> Unit {
    fun onRefreshAllowance2() = target.onRefreshAllowance()
    override fun invoke() = onRefreshAllowance2()
}
