/*
 * Renders the screen shown when the engine is unreachable or its server is still starting, and
 * schedules automatic retries from the connection state's attempt counter. While hasRetriesLeft
 * allows it, a coroutine counts down a jittered backoffDelay one second at a time and then calls
 * onRetry(false). The button calls onRetry(true) at any time. A new attempt value from the caller
 * resets both the delay and the countdown, so the caller is responsible for advancing attempts.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStrings
import com.bravitro.engine.client.ConnectionState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Offline screen, shown while the engine is offline or the server is still starting. While retries
 * are left it counts down to an automatic retry; the retry button triggers a manual one.
 */
@Composable
public fun OfflineScreen(state: ConnectionState, onRetry: (manual: Boolean) -> Unit) {
    val lastSpec = state.lastSpec
    val hasRetries = hasRetriesLeft(state.attempt)
    // Seconds left until the next automatic retry.
    val attemptKey = state.attempt
    // Keyed on attempt so the jittered delay is drawn once per attempt rather than on every
    // recomposition, which would make the countdown jump around.
    val initialDelay = remember(attemptKey) { backoffDelay(state.attempt) }
    var countdown by remember(attemptKey) { mutableStateOf(initialDelay) }
    if (hasRetries) {
        // The effect is cancelled if the screen leaves composition, and then onRetry(false) is
        // never called. With attempt 3 or more no effect runs, and countdown stays at its initial
        // value.
        LaunchedEffect(attemptKey) {
            // NOTE: LaunchedEffect keyed on `attempt` rather than `countdown` — keying on
            // `countdown` (the value the loop mutates) would make the effect dispose + re-launch
            // itself on every tick.
            repeat(initialDelay) {
                delay(1.seconds)
                countdown -= 1
            }
            // Runs once the countdown has reached zero. If the caller does not change attempt
            // afterwards, no further automatic retry is scheduled.
            onRetry(false)
        }
    }
    Box(
        modifier = Modifier.testTag("engine.offline").fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = LocalStrings.current.resolve(if (state.serverStarting) UiText.SERVER_STARTING_TITLE else UiText.OFFLINE_TITLE),
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(8.dp))
            // The order sets priority. A cached spec message wins even when retries are exhausted
            // or the server is starting. The countdown text shows only in the plain offline case
            // with retries left.
            val subtitle = when {
                lastSpec != null -> LocalStrings.current.resolve(UiText.OFFLINE_SHOWING_CACHED)
                !hasRetries -> LocalStrings.current.resolve(UiText.OFFLINE_RETRY_EXHAUSTED)
                state.serverStarting -> LocalStrings.current.resolve(UiText.SERVER_STARTING_BODY)
                else -> LocalStrings.current.resolve(UiText.OFFLINE_RETRYING_IN, countdown)
            }
            Text(
                text = subtitle,
                modifier = Modifier.testTag("engine.offline.retry_countdown"),
                style = MaterialTheme.typography.bodyMedium,
            )
            if (lastSpec != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = LocalStrings.current.resolve(UiText.OFFLINE_LAST_SPEC, state.lastSpec!!.label),
                    modifier = Modifier.testTag("engine.offline.stale_spec_label"),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { onRetry(true) },
                modifier = Modifier.testTag("engine.offline.retry_button"),
                colors = AccentControls.buttonColors(),
            ) { Text(LocalStrings.current.resolve(UiText.CORE_RETRY)) }
        }
    }
}

/**
 * Backoff delay in seconds: exponential from 5s, capped at 30s, with ±20% jitter and at least 1s.
 */
public fun backoffDelay(attempt: Int): Int {
    // Doubles from 5 for each attempt: attempt 0 gives 5, 1 gives 10, 2 gives 20, and 3 gives 40,
    // which is capped to 30. Attempts below 0 or above 3 are clamped before shifting.
    val base = (5 shl attempt.coerceIn(0, 3)).coerceAtMost(30)
    val jitter = Random.nextDouble(0.8, 1.2)
    // The cap applies before jitter, and toInt truncates, so attempt 2 yields 16 to 23 seconds and
    // attempt 3 yields 24 to 35.
    val delaySeconds = (base * jitter).toInt().coerceAtLeast(1)
    return delaySeconds
}

/**
 * Attempts 0, 1 and 2 get an automatic retry. From 3 on, only manual retry remains, and the
 * subtitle reports exhaustion unless a cached spec is shown.
 */
public fun hasRetriesLeft(attempt: Int): Boolean = attempt < 3
