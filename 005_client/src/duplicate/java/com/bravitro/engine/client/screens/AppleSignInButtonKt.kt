package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Apple Sign-In button; rendering is delegated to `ProviderSignInButton`. */
@Composable
fun AppleSignInButton(onClick: () -> Unit, enabled: Boolean, modifier: Modifier) {
    // The enabled flag and modifier pass through unchanged. Only the click callback differs
    // between providers.
    ProviderSignInButton(onClick, enabled, modifier)
}
