/*
 * Default composables for named UI slots: input, content body, header, nav bar, side panel, action
 * bar, paywall, empty state and loading indicator. Each one wraps its content in a Box with its
 * own "engine." test tag and size limits, so UI tests can find a slot without knowing what it
 * shows. Only the content body takes a parameter. The header, paywall and empty-state slots read
 * CompositionLocals, so their output depends on what an ancestor provides.
 */
package com.bravitro.engine.client.registry

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.LocalPurchaseManager
import com.bravitro.engine.client.screens.PaywallHost
import com.bravitro.engine.client.screens.rememberPurchaseFlow
import com.bravitro.engine.client.strings.UiText

/**
 * Placeholder input strip with fixed text; it spans the full width and is at least 56dp tall, so
 * it keeps its height even when the text is short.
 */
@Composable
internal fun DefaultInputSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.input")
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text("Input")
    }
}

/** Renders the content body reflecting the given [EngineState]. */
@Composable
internal fun DefaultContentBodySlot(state: EngineState) {
    Box(
        modifier = Modifier
            .testTag("engine.content_body")
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only Ready exposes a specId, so a Ready state with specId "a1" shows "Content — spec:
        // a1" and any other state shows plain "Content".
        val text: String = when (state) {
            is EngineState.Ready -> "Content — spec: ${state.specId}"
            else -> "Content"
        }
        Text(text)
    }
}

// The header text is read from its CompositionLocal.
@Composable
internal fun DefaultHeaderSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.header")
            .fillMaxWidth()
            .heightIn(min = 64.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Reading current makes this slot recompose when the provider supplies a new header text.
        val text = LocalPrimaryText.current
        Text(text, modifier = Modifier.padding(horizontal = 16.dp))
    }
}

/**
 * Bottom navigation placeholder; like the input slot, it has a 56dp minimum height.
 */
@Composable
internal fun DefaultNavBarSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.nav_bar")
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text("Nav")
    }
}

@Composable
internal fun DefaultSidePanelSlot() {
    // Fills all the space the parent offers; the padding sits on the Text, so the tagged box
    // itself keeps the full bounds.
    Box(
        modifier = Modifier
            .testTag("engine.side_panel")
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Text("Panel", modifier = Modifier.padding(16.dp))
    }
}

/**
 * Action bar placeholder with a lower minimum height of 48dp.
 */
@Composable
internal fun DefaultActionBarSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.action_bar")
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text("Actions")
    }
}

// Without a provided purchase factory the paywall slot stays empty.
@Composable
internal fun DefaultPaywallSlot() {
    val factory = LocalPurchaseManager.current
    // Both branches use the same tag and fillMaxSize, so tests find the paywall node whether or
    // not a factory is present.
    if (factory == null) {
        Box(
            modifier = Modifier
                .testTag("engine.paywall")
                .fillMaxSize()
        )
    } else {
        PaywallHost(
            rememberPurchaseFlow(factory),
            null,
            null,
            Modifier
                .testTag("engine.paywall")
                .fillMaxSize()
        )
    }
}

@Composable
internal fun DefaultEmptyStateSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.empty_state")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        val resolver = LocalStringResolver.current
        // The title comes from the provided resolver, so it follows whatever strings that resolver
        // returns.
        Text(resolver.resolve(UiText.FILES_EMPTY_TITLE))
    }
}

/**
 * LoadingIndicator belongs to the Material 3 expressive API, which requires this opt-in to
 * compile.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
internal fun DefaultLoadingIndicatorSlot() {
    Box(
        modifier = Modifier
            .testTag("engine.loading_indicator")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        LoadingIndicator()
    }
}
