package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Entry point for the auth screen; delegates to [signInScreen]. */
@Composable
fun AuthScreen(
    auth: AuthManager,
    createAccount: Boolean = false,
    onSignedIn: () -> Unit,
    onRetryAccess: () -> Unit = {},
    accessStruggling: StateFlow<Boolean> = MutableStateFlow(false),
    pageTypedEmail: StateFlow<String> = MutableStateFlow(""),
) = signInScreen(
    auth = auth,
    onSignedIn = onSignedIn,
    mintCreateAccount = createAccount,
    onRetryAccess = onRetryAccess,
    accessStruggling = accessStruggling,
    pageTypedEmail = pageTypedEmail,
)
