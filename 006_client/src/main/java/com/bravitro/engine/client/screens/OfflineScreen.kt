/*
 * Renders the offline/boot screen from the engine's Offline state and drives automatic reconnects. The retry
 * count picks a jittered delay through retryDelay and decides through hasRetriesLeft whether a
 * countdown runs. While retries remain, a coroutine keyed to the count ticks a remembered seconds
 * value down and then reports an automatic retry. The Retry button reports a manual retry at any
 * time. The body text takes one message in a fixed order of precedence, and a stale-spec label
 * appears only when cached content exists.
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
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds

/**
 * Offline screen — shown while the game server is starting and while the
 * connection is unreachable. The body text shows one of:
 *
 *  - a cached-content notice when a stale spec is available,
 *  - a retry-exhausted notice once no automatic retries remain,
 *  - the server-starting copy while the server is starting,
 *  - otherwise a jittered countdown to the next automatic attempt.
 *
 * While retries remain, the countdown runs and then calls [onRetry] with `false`.
 * The Retry button calls [onRetry] with `true`.
 *
 * @param state         The engine's Offline state (carries retryAttempt, serverStarting and lastGood).
 * @param onRetry       Called with `false` when the countdown fires, or `true` when the user
 *                      taps Retry.
 */
@Composable
fun OfflineScreen(
    state: EngineState.Offline,
    onRetry: (manual: Boolean) -> Unit,
) {
    val retryCount = state.retryAttempt
    val hasRetriesLeft = hasRetriesLeft(retryCount)
    // Keyed on retryCount, so recomposition keeps the same random delay. A new count draws a fresh
    // one, even once retries are exhausted and the value is no longer used.
    val delaySeconds = remember(retryCount) { retryDelay(retryCount) }

    val serverStarting = state.serverStarting

    // Seconds remaining in the countdown; updated each tick by the LaunchedEffect.
    var remaining by remember(retryCount) { mutableStateOf(delaySeconds) }

    if (hasRetriesLeft) {
        // Keying on retryCount cancels any running countdown and starts a new one when the count
        // changes. If onRetry(false) leaves the count unchanged, no second countdown starts. When
        // the count reaches 3, this effect leaves composition and its coroutine is cancelled.
        LaunchedEffect(retryCount) {
            // After delaySeconds one-second ticks, remaining goes from delaySeconds to 0. For
            // example, a delay of 9 shows 9, 8, … 0, and then onRetry(false) fires.
            repeat(delaySeconds) {
                kotlinx.coroutines.delay(1.seconds)
                // Writing to snapshot state each tick recomposes the body so the countdown text
                // updates.
                remaining -= 1
            }
            // Countdown expired — fire the automatic retry.
            onRetry(false)
        }
    }

    Box(
        modifier = Modifier
            .testTag("engine.offline")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = Modifier.padding(horizontal = 32.dp),
        ) {
            // Server-starting boot uses its own title; otherwise the offline title.
            Text(
                text = LocalStringResolver.current.resolve(
                    if (serverStarting) UiString.SERVER_STARTING_TITLE else UiString.OFFLINE_TITLE
                ),
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(8.dp))
            // Only the first matching branch is shown. A stale spec hides the exhausted, starting
            // and countdown copy, but the countdown above still runs and still fires the retry.
            val bodyText = when {
                state.lastGood != null -> {
                    LocalStringResolver.current.resolve(UiString.OFFLINE_SHOWING_CACHED)
                }
                !hasRetriesLeft -> {
                    LocalStringResolver.current.resolve(UiString.OFFLINE_RETRY_EXHAUSTED)
                }
                // The countdown keeps running here too; only its display is replaced.
                serverStarting -> {
                    // Plain wait copy — no countdown shown.
                    LocalStringResolver.current.resolve(UiString.SERVER_STARTING_BODY)
                }
                else -> {
                    // remaining is passed as the format argument so the text always shows the
                    // latest tick.
                    LocalStringResolver.current.resolve(UiString.OFFLINE_RETRYING_IN, remaining)
                }
            }
            Text(
                text = bodyText,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("engine.offline.retry_countdown"),
            )
            // Checked separately from the body text, so the last-spec label appears under the
            // cached notice in every retry state.
            if (state.lastGood != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = LocalStringResolver.current.resolve(
                        UiString.OFFLINE_LAST_SPEC,
                        state.lastGood.specId,
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.testTag("engine.offline.stale_spec_label"),
                )
            }
            Spacer(Modifier.height(24.dp))
            // Manual retry ignores hasRetriesLeft and stays enabled after automatic retries are
            // exhausted.
            Button(
                onClick = { onRetry(true) },
                colors = AccentControls.button(),
                modifier = Modifier.testTag("engine.offline.retry_button"),
            ) {
                Text(LocalStringResolver.current.resolve(UiString.RETRY))
            }
        }
    }
}

/**
 * Returns a jittered retry delay in seconds.
 *
 * Base: 5 seconds, doubling each attempt (up to the fourth), capped at 30 s.
 * Jitter: ±20%.
 * Minimum: 1 second.
 *
 * @param retryCount  0-based index of the current attempt (0 = first retry).
 * @return Delay in seconds (always ≥ 1).
 */
fun retryDelay(retryCount: Int): Int {
    // Shifting left doubles the base per attempt, and negative counts are treated as 0. Counts 0,
    // 1 and 2 give 5, 10 and 20; count 3 and above give 40, which the cap turns into 30.
    val base = (5 shl retryCount.coerceIn(0, 3)).coerceAtMost(30)
    // Draws a factor in [0.8, 1.2), so separate clients retrying at the same count spread their
    // attempts apart.
    val jitter = Random.Default.nextDouble(0.8, 1.2)
    // toInt truncates toward zero. For example, base 10 with jitter 0.95 gives 9.5, which becomes
    // 9 seconds.
    return (base * jitter).toInt().coerceAtLeast(1)
}

/**
 * Returns true when [retryCount] is below 3 (i.e. automatic retries remain).
 */
fun hasRetriesLeft(retryCount: Int): Boolean = retryCount < 3
