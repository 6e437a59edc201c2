/*
 * Shows the engine's top-level screen for the current ScreenState. It can show a loading spinner,
 * a slot-provided content screen, an offline screen, an upgrade screen, or an error screen. The
 * error screen retries on a timer while attempts remain and also offers a manual retry button.
 * resolveVariants separately reduces a flat string table to the base keys, holding the values
 * chosen for one locale.
 */
package com.bravitro.engine.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.ScreenState.ChatPanelState
import com.bravitro.engine.client.ScreenState.ErrorState
import com.bravitro.engine.client.ScreenState.IdleState
import com.bravitro.engine.client.ScreenState.ReadyState
import com.bravitro.engine.client.ScreenState.UpgradeState
import com.bravitro.engine.client.screens.OfflineScreen
import com.bravitro.engine.client.screens.UpgradeRequiredScreen
import com.bravitro.engine.client.screens.hasRetriesLeft
import com.bravitro.engine.client.screens.retryDelay
import com.bravitro.engine.client.slots.SlotRegistry
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

/**
 * A 15-second Duration, public at top level.
 */
val timeout: Duration = 15.toDuration(DurationUnit.SECONDS)

@Composable
fun EngineRoot(
    uiState: ScreenState,
    registry: SlotRegistry,
    componentContext: ComponentContext,
    onRetry: (cached: Boolean) -> Unit,
) {
    // Each ScreenState subtype maps to exactly one screen, and onRetry is passed only to the
    // offline and error screens.
    when (uiState) {
        is IdleState ->
            EngineLoadingScreen()
        is ReadyState ->
            EngineReadyScreen(
                state = uiState,
                registry = registry,
                componentContext = componentContext,
            )
        is ChatPanelState ->
            OfflineScreen(state = uiState, onRetry = onRetry)
        is UpgradeState ->
            UpgradeRequiredScreen(current = uiState)
        is ErrorState ->
            EngineErrorScreen(state = uiState, onRetry = onRetry)
    }
}

@Composable
private fun EngineLoadingScreen() {
    // The test tag lets UI tests find this screen while the state is IdleState.
    Box(
        modifier = Modifier
            .testTag("engine.loading")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        LoadingIndicator()
    }
}

@Composable
private fun EngineReadyScreen(
    state: ReadyState,
    registry: SlotRegistry,
    componentContext: ComponentContext,
) {
    // The body comes from whatever composable is registered under CONTENT_BODY_SLOT, so the ready
    // screen's look is decided by the registry.
    val contentSlot = registry.getSlot(SlotIds.CONTENT_BODY_SLOT)
    contentSlot(componentContext, state)
}

@Composable
private fun EngineErrorScreen(state: ErrorState, onRetry: (cached: Boolean) -> Unit) {
    val resolver: StringResolver = LocalStringResolver.current

    // When no retries are left, no timer starts, but the button below can still call
    // onRetry(true).
    val canRetry = hasRetriesLeft(state.attempt())
    if (canRetry) {
        // Retry automatically once the delay for this attempt has passed.
        LaunchedEffect(state) {
            // delay takes milliseconds, so retryDelay's value is treated as seconds; a value of 3
            // waits 3000 ms. Because the effect is keyed on state, a new ErrorState restarts the
            // wait, while recomposing with the same state does not.
            delay(retryDelay(state.attempt()) * 1000L)
            // The timed retry passes false for cached, and the button passes true.
            onRetry(false)
        }
    }

    Box(
        modifier = Modifier
            .testTag("engine.error")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = resolver.resolve(UiString.AUTH_ERROR_GENERIC),
                style = MaterialTheme.typography.titleMedium,
            )
            Button(onClick = { onRetry(true) }) {
                Text(text = resolver.resolve(UiString.RETRY))
            }
            // Shows the error's kind and detail through the ERROR_WITH_KIND string, below the
            // generic message.
            Text(
                text = resolver.resolve(
                    UiString.ERROR_WITH_KIND,
                    state.kind(),
                    state.detail(),
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// Keys that keep their base value when no variant exists for the requested locale.
private val PASSTHROUGH_KEYS = setOf("app.name")

// Picks the "key@suffix" variant of each base key for the given locale; keys without
// a variant are dropped unless they are passthrough keys.
fun resolveVariants(strings: Map<String, String>, locale: Language): Map<String, String> {
    // Every "key@suffix" entry is removed here, so the result never contains a key with '@'.
    val base = strings.filterKeys { '@' !in it }
    // For the default locale, each base value is returned unchanged.
    if (locale == Language.ENGLISH) return base
    return base.mapNotNull { (key, baseValue) ->
        val variant = strings["$key@${locale.suffix()}"] ?: if (key in PASSTHROUGH_KEYS) baseValue else null
        variant?.let { key to it }
    }.toMap()
}
