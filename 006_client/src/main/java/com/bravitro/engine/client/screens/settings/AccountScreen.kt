package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.StateFlow

/**
 * The account settings screen.
 */
public interface AccountScreen {
    /**
     * As a StateFlow, it always holds a current value for new collectors.
     */
    public val state: StateFlow<UserKeyUiState>
    public fun refresh()

    /**
     * Deletes the account.
     */
    public fun deleteAccount()

    public fun dismissError()
}
