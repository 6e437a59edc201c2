/*
 * Renders a full-screen sign-in placeholder: a loading indicator and status text, centered inside
 * the safe drawing area. A one-shot timer, started when the screen enters composition, flips a
 * remembered flag. That flag makes the same column recompose with an extra notice and a button
 * that passes the tap to the caller's onSignOut callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.delay

/**
 * 15,000 ms, so the screen must stay shown for 15 seconds in a row before the notice appears.
 */
private const val SLOW_CHECK_DELAY_MS = 15_000L

/**
 * Neutral loading state shown while signing in. If it is still shown after
 * [SLOW_CHECK_DELAY_MS], a notice about the slow account check and a
 * sign-out action appear.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun SigningInState(onSignOut: () -> Unit) {
    val strings = LocalStringResolver.current
    // The flag lives only while this composable stays in composition; leaving and coming back
    // resets it to false and restarts the wait.
    var showSlowCheckAction by remember { mutableStateOf(false) }

    // Keyed on Unit, so recompositions do not restart the timer; if the screen is removed before
    // the delay ends, the coroutine is cancelled and the flag never flips.
    LaunchedEffect(Unit) {
        delay(SLOW_CHECK_DELAY_MS)
        showSlowCheckAction = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .testTag("engine.sign_in"),
        contentAlignment = Alignment.Center,
    ) {
        // Vertical scrolling keeps the added notice and button reachable on short screens or with
        // large fonts, while spacedBy with CenterVertically keeps the group centered when it fits.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(
                16.dp,
                Alignment.CenterVertically,
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LoadingIndicator()
            Text(
                text = strings.resolve(UiText.SIGNING_IN),
                style = MaterialTheme.typography.titleMedium,
            )
            if (showSlowCheckAction) {
                Text(
                    text = strings.resolve(UiText.ACCOUNT_CHECK_SLOW),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                // The button only forwards the tap; what signing out does is up to the caller.
                TextButton(onClick = onSignOut) {
                    Text(strings.resolve(UiText.SIGN_OUT))
                }
            }
        }
    }
}
