package com.bravitro.engine.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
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
import com.bravitro.engine.client.registry.SlotTable
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.screens.OfflineScreen
import com.bravitro.engine.client.screens.UpgradeRequiredScreen
import com.bravitro.engine.client.screens.retryDelay
import com.bravitro.engine.client.screens.hasRetriesLeft
import kotlinx.coroutines.delay

private val passthroughKeys = setOf(
    // Keys whose base value is kept for languages without a variant.
    "app.name",
)

/**
 * The root of the client. Switches on [EngineState] to render the matching full-screen surface.
 * The ready state's content is rendered by the slot registered in [registry].
 */
@Composable
fun EngineRoot(
    state: EngineState,
    registry: SlotTable,
    componentContext: ComponentContext,
    onRetry: (userInitiated: Boolean) -> Unit,
) {
    when (state) {
        is EngineState.Loading -> EngineLoadingScreen()
        is EngineState.Ready -> EngineReadyScreen(state, registry, componentContext)
        is EngineState.Offline -> OfflineScreen(state, onRetry)
        is EngineState.UpgradeRequired -> UpgradeRequiredScreen(state)
        is EngineState.Error -> EngineErrorScreen(state, onRetry)
    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun EngineLoadingScreen() {
    // The test tag lets UI tests find this surface.
    Box(modifier = Modifier.fillMaxSize().testTag("engine.loading"), contentAlignment = Alignment.Center) {
        LoadingIndicator()
    }
}

@Composable
private fun EngineReadyScreen(state: EngineState.Ready, registry: SlotTable, componentContext: ComponentContext) {
    val renderer = registry.slotFor(SlotIds.contentBody)
    renderer(componentContext, state)
}

@Composable
private fun EngineErrorScreen(state: EngineState.Error, onRetry: (userInitiated: Boolean) -> Unit) {
    val strings = LocalStringResolver.current
    // While retries remain, retry automatically (not user-initiated) after the backoff delay.
    if (hasRetriesLeft(state.retryAttempt)) {
        // Keyed on state, so each new Error value (a new attempt) restarts the timer, while
        // recomposing with the same state does not. If the screen leaves composition, the pending
        // retry is cancelled.
        LaunchedEffect(state) {
            // The backoff is read as seconds and converted to milliseconds for delay; e.g. a
            // backoff of 4 waits 4_000 ms.
            delay(retryDelay(state.retryAttempt) * 1_000L)
            onRetry(false)
        }
    }
    Box(modifier = Modifier.fillMaxSize().testTag("engine.error"), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(strings.resolve(UiText.AUTH_ERROR_GENERIC), style = MaterialTheme.typography.titleMedium)
            // A tap reports true so the caller can tell it apart from the automatic retry above.
            Button(onClick = { onRetry(true) }) { Text(strings.resolve(UiText.RETRY)) }
            Text(
                strings.resolve(UiText.ERROR_WITH_KIND, state.kind, state.message),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Applies the active [language]'s `key@<code>` message variants. Keys containing `@` are dropped;
 * for English the remaining base messages are returned as they are. For any other [Language] each
 * key takes its variant, or its base value if it is one of [passthroughKeys]; other keys are left out.
 */
internal fun localizeMessages(messages: Map<String, String>, language: Language): Map<String, String> {
    // Variant keys are removed first so that they are never returned as keys of their own.
    val base = messages.filterKeys { '@' !in it }
    if (language == Language.ENGLISH) return base
    // Example for a language with code "xx": greet and greet@xx give greet to the variant,
    // app.name with no variant keeps its base value, and bye with no variant is dropped.
    return base.mapNotNull { (key, english) ->
        messages["$key@${language.code}"]?.let { key to it }
            ?: if (key in passthroughKeys) key to english else null
    }.toMap()
}
