/*
 * Renders a hooks inventory screen from a controller's load state. It shows a spinner, an empty
 * message, an error with retry, or a scrolling list of hook cards. HooksListScreen collects the
 * controller's state and caches the last Content list. On Error it falls back to that cached list
 * while a snackbar shows the message. HooksLazyList lays out one HookCard per hook, keyed by name.
 * Each card shows the hook's name, an optional event/matcher summary, a description,
 * circuit-breaker text and an enabled badge. The refresh, retry and back controls call the
 * controller's onRefresh and onBack directly.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.hook.HookDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls

import kotlinx.collections.immutable.ImmutableList

/**
 * Hooks inventory panel, driven by the [HooksListController] state holder.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
public fun HooksListScreen(component: HooksListController) {
    // collectAsState recomposes the screen each time the controller's state emits a new value, so
    // every branch below reacts to that value.
    val loadState by component.state.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Remember the last-served hooks list for degraded-mode rendering.
    var lastKnownHooks by remember { mutableStateOf<ImmutableList<HookDto>?>(null) }
    // Keyed on loadState, this effect reruns on every state change. Only Content overwrites the
    // cache, so Loading, Empty and Error keep whatever list was stored last. The cache lives only
    // as long as this composition.
    LaunchedEffect(loadState) {
        // The explicit cast is needed because loadState is a delegated property, which Kotlin will
        // not smart-cast after an is check.
        if (loadState is LoadState.Content) {
            lastKnownHooks = (loadState as LoadState.Content).data
        }
    }
    // Surface a fresh error through the snackbar channel even when we are rendering
    // degraded/stale content underneath -- otherwise the error becomes invisible.
    if (loadState is LoadState.Error) {
        // This is the same delegated-property cast as above. The message is read here so it can
        // serve as the effect key.
        val errorMessage = (loadState as LoadState.Error).message
        // Keyed on the message, the snackbar shows once per distinct message while the screen
        // stays in Error. A changed message cancels this effect and launches a new one. Leaving
        // Error and re-entering it with the same text shows the snackbar again, because the effect
        // leaves composition.
        LaunchedEffect(errorMessage) {
            // showSnackbar suspends until the snackbar is dismissed or times out. The effect's
            // coroutine therefore stays alive for that whole period.
            snackbarHostState.showSnackbar(errorMessage)
        }
    }
    // The Scaffold's inner padding is applied to the Box below, so content is inset by the top
    // bar's height.
    Scaffold(
        topBar = {
            EngineTopBar(
                HooksListScreenSingletons.hooksLabel,
                navigationIcon = { BackButton(component::onBack) },
                actions = {
                    IconButton(
                        onClick = component::onRefresh,
                        modifier = Modifier.testTag("engine.hooks_list.refresh"),
                        content = HooksListScreenSingletons.refreshIcon,
                    )
                },
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                snackbar = HooksListScreenSingletons.errorSnackbar,
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .testTag("engine.hooks_list")
                .padding(paddingValues)
                .fillMaxSize(),
        ) {
            // Binding loadState to a local val lets each branch smart-cast and read state.message
            // or state.data without casts.
            when (val state = loadState) {
                is LoadState.Loading -> LoadingIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
                is LoadState.Empty -> Text(
                    text = LocalStringResolver.current.resolve(UiText.NO_HOOKS_FOUND),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .testTag("engine.hooks_list.empty"),
                    style = MaterialTheme.typography.bodyLarge,
                )
                is LoadState.Error -> {
                    // A local copy is taken because the delegated var cannot be smart-cast to
                    // non-null.
                    val lastKnown = lastKnownHooks
                    if (lastKnown != null) {
                        // Degraded mode: keep showing last-known data.
                        HooksLazyList(items = lastKnown)
                    } else {
                        // The full error layout is reached only when no Content has been seen
                        // during this composition, so there is no list to fall back on.
                        Column(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // RunStatus.Failed selects the banner's failure styling. The text
                            // comes straight from the Error state, so it matches the snackbar
                            // message.
                            NoticeBanner(
                                status = RunStatus.Failed,
                                message = state.message,
                                testTag = "engine.hooks_list.error.text",
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // Retry calls the same onRefresh as the top-bar refresh button. Both
                            // controls lead to one controller reload path.
                            Button(
                                colors = AccentControls.button(),
                                onClick = component::onRefresh,
                                modifier = Modifier.testTag("engine.hooks_list.retry"),
                                content = HooksListScreenSingletons.retryLabel,
                            )
                        }
                    }
                }
                is LoadState.Content -> HooksLazyList(items = state.data)
            }
        }
    }
}

@Composable
private fun HooksLazyList(items: ImmutableList<HookDto>) {
    // The list fills the Box, and its 16dp content padding scrolls with the items rather than
    // clipping them.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Hook names serve as item keys, so names must be unique within one list, because
        // LazyColumn rejects duplicate keys. Stable keys keep each card's remembered state
        // attached to the same hook when the list reorders.
        items(
            items,
            key = { hook -> hook.name },
        ) { hook ->
            HookCard(hook = hook)
        }
    }
}

/**
 * A single hook row inside the hooks list. Scales on press/hover with a spring settle.
 */
@Composable
internal fun HookCard(hook: HookDto, modifier: Modifier = Modifier) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // The when checks press before hover, so a card that is both pressed and hovered targets 0.98.
    // A hovered-only card targets 1.01, and any other card targets 1. The medium-bouncy spring
    // overshoots slightly before settling on the target.
    val scale by animateFloatAsState(
        targetValue = when {
            isPressed -> 0.98f
            isHovered -> 1.01f
            else -> 1f
        },
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
        ),
        label = "hook_scale",
    )

    // The caller's modifier is applied first, then the animated scale, then a per-hook test tag
    // built from the name.
    ElevatedCard(
        modifier = modifier
            .scale(scale)
            .testTag(UiTestTags.hooksListItemKey(hook.name)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all the width left after the spacer and status label,
            // which pushes the label to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = hook.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Build a compact event -> matcher summary line.
                val summary = buildString {
                    // For example, event "save" with matcher "*.kt" gives "save -> *.kt", and
                    // event "save" alone gives "save". A null event with matcher "*.kt" gives " ->
                    // *.kt", including the leading space.
                    if (hook.event != null) append(hook.event)
                    if (hook.matcher != null) append(" -> ${hook.matcher}")
                }
                // The summary line and its spacer are omitted when the built string is empty, for
                // instance when both event and matcher are null.
                if (summary.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = summary,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Copying to a local val lets the null check smart-cast it, since a property of a
                // class from another module cannot be smart-cast.
                val description = hook.description
                if (description != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = description,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The value is passed through a string template into the HOOK_CIRCUIT format, so
                // its toString() is what appears on screen.
                if (hook.circuitBreaker != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = LocalStringResolver.current.format(UiText.HOOK_CIRCUIT, "${hook.circuitBreaker}"),
                        color = MaterialTheme.colorScheme.tertiary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // Only an explicit false counts as disabled. Both null and true show the active label.
            val enabledLabel = if (hook.enabled == false) LocalStringResolver.current.resolve(UiText.HOOK_DISABLED) else LocalStringResolver.current.resolve(UiText.HOOK_ACTIVE)
            // The color follows the same test, using the error color for disabled hooks and the
            // primary color otherwise.
            Text(
                text = enabledLabel,
                style = MaterialTheme.typography.labelMedium,
                color = if (hook.enabled == false) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            )
        }
    }
}
