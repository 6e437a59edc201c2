package com.bravitro.engine.client.screens.settings

// user keypair status surface.
data class UserKeyUiState(
    val kid: String = "",
    val maskedKid: String = "",
    val isBusy: Boolean = false,
    val copyFeedback: Boolean = false,
    val regenFeedback: Boolean = false,
    val error: String? = null
)
