package com.bravitro.engine.client.screens.settings

internal class SettingsBooleanSaver(private val account: AccountComponent) {
    /**
     * Forwards the flag with the fixed "settings" argument and returns record's result (the daemon's answer).
     */
    suspend operator fun invoke(enabled: Boolean): Boolean =
        account.rpcClient.record(enabled)
}
