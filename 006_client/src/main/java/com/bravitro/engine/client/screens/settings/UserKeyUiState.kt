/*
 * Immutable user key screen state; the defaults describe an idle screen with empty key fields and
 * no error.
 */
package com.bravitro.engine.client.screens.settings

data class UserKeyUiState(
    val kid: String = "",
    val maskedKid: String = "",
    val isBusy: Boolean = false,
    val copyFeedback: Boolean = false,
    val regenFeedback: Boolean = false,
    val error: String? = null
)
