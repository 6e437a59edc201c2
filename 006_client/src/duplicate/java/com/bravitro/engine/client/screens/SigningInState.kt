/*
 * Shows a waiting screen while sign-in is pending, and picks between a normal "signing in" view
 * and an unreachable view from the caller's struggling flag and whether AuthManager.listeners is
 * empty. Two timers count against RateLimiter.elapsedMillis() rather than from zero, and each
 * flips a remembered flag that reveals Retry or Sign Out. RateLimiter.flushPending runs when the
 * screen enters composition and markPending runs when it leaves. Because listeners is collected as
 * state, the extra controls disappear as soon as the list becomes non-empty.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.LocalAppName
import com.bravitro.engine.client.LocalLocalizer
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.strings.UiString

import kotlinx.coroutines.delay

/**
 * Threshold for the slow-check controls in the normal view; elapsed time is subtracted from it, so
 * it is not always waited in full.
 */
private const val SIGN_IN_STRUGGLING_MS = 15_000L
/**
 * Threshold for Sign Out in the unreachable view, four times the slow-check threshold.
 */
private const val SIGN_OUT_DELAY_MS = 60_000L

/**
 * Sign-in screen shown while no user has resolved yet: a spinner with a
 * "signing in" title. After [SIGN_IN_STRUGGLING_MS] without a user, a
 * slow-check message with Retry and Sign Out is added. When [struggling]
 * and no user has resolved, an unreachable message with Retry is shown
 * instead, and Sign Out joins it after [SIGN_OUT_DELAY_MS].
 */
@Composable
fun SigningInState(
    onSignOut: () -> Unit,
    onRetry: () -> Unit = {},
    struggling: Boolean = false,
) {
    val localizer = LocalLocalizer.current
    // Remembered, so it resets to false each time the screen re-enters composition; only the
    // normal view reads it.
    val showRetry = remember { mutableStateOf(false) }
    // Keyed on Unit, so flushPending runs once per entry and markPending once per exit, not on
    // each recomposition.
    DisposableEffect(Unit) {
        RateLimiter.flushPending()
        onDispose { RateLimiter.markPending() }
    }
    LaunchedEffect(Unit) {
        // Waits only the remainder: with 5000 ms elapsed the delay is 10000 ms, while 20000 ms
        // elapsed gives -5000, which coerceAtLeast clamps to 0 so the flag flips at once.
        delay((SIGN_IN_STRUGGLING_MS - RateLimiter.elapsedMillis()).coerceAtLeast(0L))
        showRetry.value = true
    }
    // Sign Out in the unreachable state appears only after [SIGN_OUT_DELAY_MS].
    val showSignOut = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Same remainder rule: 45000 ms elapsed leaves a 15000 ms wait, and the coroutine is
        // cancelled if the screen leaves composition first.
        delay((SIGN_OUT_DELAY_MS - RateLimiter.elapsedMillis()).coerceAtLeast(0L))
        showSignOut.value = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .testTag("engine.sign_in"),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            SecureStorageNotice()
            val listeners by AuthManager.listeners.collectAsState()
            // A non-empty listener list counts as a resolved user here, and it hides every Retry
            // and Sign Out control in both views.
            val userExists = listeners.isNotEmpty()

            LoadingIndicator()

            // The caller's struggling flag overrides the timers, but once a user resolves the
            // normal title returns even if struggling stays true.
            if (struggling && !userExists) {
                Text(
                    text = localizer.localize(UiString.SIGN_IN_UNREACHABLE_TITLE, LocalAppName.current),
                    modifier = Modifier.testTag("engine.sign_in.unreachable"),
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = localizer.localize(UiString.SIGN_IN_UNREACHABLE_BODY),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                // Retry shows at once here with no timer, and it shares its test tag with the
                // normal view's Retry because only one branch composes at a time.
                FilledTonalButton(
                    onClick = onRetry,
                    modifier = Modifier.testTag("engine.sign_in.retry_access"),
                ) { Text(localizer.localize(UiString.RETRY)) }
                if (showSignOut.value) {
                    TextButton(onClick = onSignOut) {
                        Text(localizer.localize(UiString.SIGN_OUT))
                    }
                }
            } else {
                // Once [SIGN_IN_STRUGGLING_MS] has passed without a user,
                // offer Retry and Sign Out below the title.
                Text(
                    text = localizer.localize(UiString.SIGNING_IN),
                    style = MaterialTheme.typography.titleMedium,
                )
                // Both conditions are needed, because the timer alone would leave the controls
                // visible after a user resolves.
                if (showRetry.value && !userExists) {
                    Text(
                        localizer.localize(UiString.ACCOUNT_CHECK_SLOW),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    FilledTonalButton(
                        onClick = onRetry,
                        modifier = Modifier.testTag("engine.sign_in.retry_access"),
                    ) { Text(localizer.localize(UiString.RETRY)) }
                    // Unlike in the unreachable view, Sign Out here appears together with Retry at
                    // the slow-check threshold.
                    TextButton(onClick = onSignOut) {
                        Text(localizer.localize(UiString.SIGN_OUT))
                    }
                }
            }
        }
    }
}
