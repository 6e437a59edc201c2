package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.auth.AuthManager

// Thin wrapper that renders the sign-in screen for the given auth manager.
@Composable
fun AuthScreen(
    auth: AuthManager,
    onSignedIn: () -> Unit,
) = SignInScreen(auth, onSignedIn)
