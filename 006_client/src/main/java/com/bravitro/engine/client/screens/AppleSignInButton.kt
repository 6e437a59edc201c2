/*
 * Forwards the click handler, enabled flag and modifier unchanged to the platform-specific Apple
 * sign-in button.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun AppleSignInButton(onClick: () -> Unit, enabled: Boolean, modifier: Modifier) {
    PlatformAppleSignInButton(onClick, enabled, modifier)
}
