package com.bravitro.engine.client.screens.settings

internal class SettingsBooleanSaver(private val account: AccountComponent) {
    /**
     * Forwards the flag with the fixed "settings" argument and returns fetchEnhanced's result.
     */
    suspend operator fun invoke(enabled: Boolean): Boolean =
        account.rpcClient.fetchEnhanced(enabled, "settings")
}
