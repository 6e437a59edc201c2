/*
 * Builds the onboarding screen in Compose: a title, a timeline of chat messages and a request page
 * for typing and sending a prompt. OnboardingScreen collects the component's state flow into local
 * state and passes only the history down to the timeline. The timeline's edit callback and the
 * request page's Back, draft updates and Send all call into the same OnboardingComponent. Typed
 * text lives in the request page's own remembered state; every change is mirrored to the component
 * through updateDraft, and Send hands submit a trimmed copy.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens

/**
 * Onboarding screen: a heading, the chat-bubble timeline from
 * [OnboardingHistoryList] and the request page.
 */
@Composable
fun OnboardingScreen(
    component: OnboardingComponent,
    strings: StringResolver,
    modifier: Modifier = Modifier,
) {
    // The scaffold's inner padding is applied before the Medium spacing padding, so content first
    // clears the scaffold's reserved areas and then gets the extra margin.
    EngineScaffold(
        modifier = modifier,
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(inner)
                .padding(Dimens.Spacing.Medium),
            verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.Medium),
        ) {
            // History starts empty, so the first frame shows an empty timeline until the flow
            // emits; remember keeps this holder across recompositions.
            val history = remember { mutableStateOf<List<ChatMessage>>(emptyList()) }
            // Keyed on component, so passing a different component cancels this collector and
            // starts one on the new flow, while the same component keeps a single collector for as
            // long as this stays composed. Only history is copied out of each emitted state.
            LaunchedEffect(component) {
                component.state.collect { state -> history.value = state.history }
            }

            // The heading semantics lets accessibility services jump to this title as a section
            // heading.
            Text(
                text = strings[UiString.ONBOARDING_TITLE],
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.fillMaxWidth().semantics { heading() },
            )

            // id: engine.onboarding.timeline — chat-bubble list of the onboarding history.
            OnboardingHistoryList(
                history = history.value,
                strings = strings,
                onEditPrdFromMessage = { messageId ->
                    component.beginEditPrdFromHistoryMessage(messageId)
                },
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )

            // id: engine.onboarding.requestPage.cta
            // Request page: Back, multi-line text field and Send.
            RequestPage(
                component = component,
                strings = strings,
            )
        }
    }
}

/** Onboarding request page: Back button, prompt text field and Send. */
@Composable
private fun RequestPage(
    component: OnboardingComponent,
    strings: StringResolver,
) {
    // id: engine.onboarding.requestPage — ← Back + prompt TextField + Send.
    val value = remember { mutableStateOf(TextFieldValue("")) }
    // Recomputed on each recomposition, which follows every keystroke because value is state read
    // here; for example "  hi \n" becomes "hi".
    val trimmed = value.value.text.trim()
    // A prompt of only spaces or newlines trims to "", so Send stays disabled for it.
    val sendEnabled = trimmed.isNotEmpty()
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
        ) {
            // id: engine.onboarding.back — ← Back.
            TextButton(
                onClick = component::back,
                modifier = Modifier
                    .heightIn(min = Dimens.MinimumTouchTarget)
                    .testTag("engine.onboarding.back"),
            ) {
                // maxLines = 1 keeps the Back label on one row.
                Text(text = strings[UiString.BACK], maxLines = 1)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.Medium),
        ) {
            // Local state is updated before the component is told, and updateDraft gets the raw
            // untrimmed text, unlike submit, which gets the trimmed text.
            TextField(
                value = value.value,
                onValueChange = { next ->
                    value.value = next
                    component.updateDraft(next.text)
                },
                // id: engine.onboarding.prompt — multi-line prompt field. No maxLines cap so
                // it grows with content; heightIn keeps a minimum height so short prompts
                // (including empty) don't collapse into a single-row pill.
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = Dimens.MinimumTouchTarget * 2)
                    .testTag("engine.onboarding.prompt")
                    .semantics { contentDescription = strings[UiString.PROMPT_LABEL] },
                placeholder = { Text(text = strings[UiString.PROMPT_PLACEHOLDER]) },
            )
            // The click sends the trimmed text captured at the last recomposition. Nothing here
            // resets value, so the typed prompt stays in the field after Send.
            IconButton(
                onClick = { component.submit(trimmed) },
                // id: engine.onboarding.send — Send, enabled when the prompt is non-empty.
                modifier = Modifier
                    .heightIn(min = Dimens.MinimumTouchTarget)
                    .testTag("engine.onboarding.send")
                    .semantics { contentDescription = strings[UiString.SEND] },
                enabled = sendEnabled,
            ) {
                // The button's semantics and the icon both carry the same Send description.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = strings[UiString.SEND],
                )
            }
        }
    }
}
