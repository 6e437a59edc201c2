package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.StateFlow

/**
 * Interaction surface handed to the view: exposes the screen state and the copy / back callbacks.
 */
interface AccountScreenActions {
    val state: StateFlow<UserKeyUiState>
    /**
     * CopyToClipboardAction calls this after the clipboard write returns.
     */
    fun onCopy()

    fun onCopied()

    fun onBack()
}
