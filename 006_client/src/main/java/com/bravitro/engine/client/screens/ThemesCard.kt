package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.screens.settings.AccentPicker
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Dimens2

/**
 * First-launch "make it yours" card shown on a user's first login.
 *
 * It is not shown when the user already has a reading accent. It embeds [AccentPicker].
 * Every action button marks the one-time "themes card seen" flag and dismisses the card.
 *
 * @param hasResult `true` once the login result has arrived; the card never renders before.
 * @param onChoose called when the user taps the action button, after the card is closed.
 */
@Composable
fun ThemesCard(hasResult: Boolean, onChoose: () -> Unit, modifier: Modifier = Modifier) {
    val themesCardSeen by AppSettings.themesCardSeenFlow.collectAsState()
    val reading by AppSettings.state.collectAsState()

    // Show only for a user who hasn't seen the card yet and has no accent.
    val shouldShow = hasResult &&
        !themesCardSeen &&
        reading.accent == null &&
        ColorParser.isUsable(LocalStringOverrides.current)

    // Latches the card open once the gate admits it, and survives recreation. Picking an accent
    // turns shouldShow false, so without this latch the card would vanish mid-choice. Only close()
    // clears it.
    var shown by rememberSaveable { mutableStateOf(false) }

    // The request passes through the shared login-card visibility gate.
    val visible = firstRunPromptAllowed(FirstRunPrompt.Themes, shouldShow)
    // Only ever sets shown to true. A later false from the gate leaves an already open card in
    // place.
    LaunchedEffect(visible) {
        if (visible) shown = true
    }
    // Nothing is composed until the gate has admitted the card at least once.
    if (!shown) return

    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current

    // Dismisses locally and marks the card seen. Called only from the action buttons.
    fun close() {
        // Marking seen before hiding keeps shouldShow false from then on, so clearing shown hides
        // the card for good rather than letting the gate admit it again.
        AppSettings.markThemesCardSeen()
        shown = false
    }

    Card(
        modifier = modifier.fillMaxWidth().testTag("engine.themes_card"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens2.shadowElevation),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(dimens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(dimens.columnGap),
        ) {
            Text(
                text = strings[UiString.THEMES_CARD_TITLE],
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                text = strings[UiString.THEMES_CARD_BODY],
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The height cap gives the picker's own vertical scroll a finite viewport. A long
            // accent list scrolls inside the card instead of stretching it.
            AccentPicker(Modifier.heightIn(max = Dimens2.maxHeight).verticalScroll(rememberScrollState()))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.rowGap, Alignment.End),
            ) {
                // The dismiss button is offered only while no accent is set; once one is
                // picked, a "Done" button takes its place.
                TextButton(
                    onClick = { close(); onChoose() },
                    modifier = Modifier.hoverHandCursor().testTag("engine.themes_card.choose"),
                ) { Text(strings[UiString.THEMES_CARD_ACTION]) }
                // reading is collected live, so this switches to "Done" as soon as a pick sets an
                // accent while the card is open.
                if (reading.accent == null) {
                    TextButton(
                        onClick = ::close,
                        modifier = Modifier.hoverHandCursor().testTag("engine.themes_card.dismiss"),
                    ) {
                        Text(strings[UiString.THEMES_CARD_DISMISS])
                    }
                } else {
                    // Both branches call the same close(), so dismissing and finishing have the
                    // same effect; only the label and styling differ.
                    Button(
                        onClick = ::close,
                        modifier = Modifier.hoverHandCursor().testTag("engine.themes_card.done"),
                        colors = AccentControls.button(),
                    ) {
                        Text(strings[UiString.DONE])
                    }
                }
            }
        }
    }
}
