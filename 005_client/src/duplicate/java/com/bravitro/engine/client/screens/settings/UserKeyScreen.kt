/*
 * Renders the user-key settings screen from the state flow of an AccountScreenActions instance and
 * sends user actions back to it. The collected state decides the layout: a loading indicator while
 * busy with no key id, otherwise a card with the key id, Copy and Regenerate buttons, and optional
 * feedback and error lines. Copy writes state.stable to the clipboard in a coroutine and then
 * calls onCopy. Regenerate only sets a screen-local flag that opens a confirm dialog, and only
 * that dialog's confirm button calls onRegenerate. A private helper masks all but the tail of a
 * string.
 */
package com.bravitro.engine.client.screens.settings

import android.content.ClipData
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.EngineTopBar
import com.bravitro.engine.client.shapesLocal
import com.bravitro.engine.client.strings.UiTextId
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.glassAlertDialog
import kotlinx.coroutines.launch

/**
 * Settings page for the user key.
 *
 * Shows the key id, offers Copy / Regenerate buttons and asks for
 * confirmation before [AccountScreenActions.onRegenerate] is called.
 * A loading indicator is shown while busy and no key id is on hand.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun UserKeyScreen(component: AccountScreenActions) {
    // Collects the component's state flow so each emission recomposes the screen. The kid, stable,
    // busy, feedback and error values below all come from this one snapshot.
    val state by component.state.collectAsState()
    val clipboard = LocalClipboard.current
    // The Copy click needs this scope because setClipEntry is a suspend call. Work launched here
    // is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The Copy button copies this value, state.stable, while the card displays state.kid. When
    // stable is blank, Copy stays disabled.
    val stableKeyOrEmpty = state.stable
    // The dialog's visibility is the only state this screen owns. It is kept with remember, not
    // rememberSaveable, so it survives recomposition only.
    var showRegenerateConfirm by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            val resolver = LocalStringResolver.current
            EngineTopBar(
                title = resolver(UiTextId.SETTINGS_ENCRYPTION_KEY),
                leading = {
                    BackButton(
                        onClick = component::onBack,
                    )
                },
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .testTag("engine.user_key"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The spinner appears only when busy and no kid exists yet. If a kid is already
            // present, a busy state keeps the content on screen and just disables the buttons, so
            // the previous key id stays visible during a regeneration.
            if (state.isBusy && state.kid.isEmpty()) {
                LoadingIndicator(
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                val spacing = shapesLocal.current
                // Content is padded by screenPadding horizontally and itemSpacing vertically, with
                // sectionSpacing between the card, the button row and each message line.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(spacing.screenPadding, spacing.itemSpacing),
                    verticalArrangement = Arrangement.spacedBy(spacing.sectionSpacing),
                ) {
                    SectionCard {
                        val resolver = LocalStringResolver.current
                        CardBlock(title = resolver(UiTextId.PUBLIC_KEY_FINGERPRINT)) {
                            // A blank kid, whether empty or only spaces, shows a dash so the value
                            // line is never empty.
                            val formatted = state.kid.ifBlank { "—" }
                            Text(
                                text = formatted,
                                modifier = androidx.compose.ui.Modifier.testTag("engine.user_key.value"),
                                fontFamily = FontFamily.Monospace,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    // Action buttons: Copy + Regenerate. Regenerate only
                    // opens a confirm dialog; the key is rotated from there.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(spacing.itemSpacing),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Copy is enabled only when nothing is busy and stable is not blank.
                        Button(
                            onClick = {
                                scope.launch {
                                    // The clip label is USER_KEY_KID. The text is stableKeyOrEmpty
                                    // as read at the last recomposition.
                                    clipboard.setClipEntry(
                                        ClipEntry(ClipData.newPlainText(USER_KEY_KID, stableKeyOrEmpty)),
                                    )
                                    // onCopy runs only after setClipEntry returns, so any copy
                                    // feedback follows the actual clipboard write. If the write
                                    // throws, onCopy is not reached.
                                    component.onCopy()
                                }
                            },
                            modifier = Modifier.testTag("engine.user_key.copy"),
                            enabled = !state.isBusy && stableKeyOrEmpty.isNotBlank(),
                            colors = AccentControls.buttonColors(),
                        ) { Text(LocalStringResolver.current(UiTextId.FINGERPRINT_COPY)) }
                        // Regenerate is disabled only while busy. It does not depend on a key
                        // being present.
                        OutlinedButton(
                            onClick = { showRegenerateConfirm = true },
                            modifier = Modifier.testTag("engine.user_key.regen"),
                            enabled = !state.isBusy,
                        ) { Text(LocalStringResolver.current(UiTextId.DEVICE_KEY_REGENERATE)) }
                    }
                    // The copy feedback, regenerate feedback and error lines are checked
                    // independently, so all three can show at once, in this order. Hiding them
                    // again depends solely on the component changing its state.
                    if (state.isCopyFeedback) {
                        Text(
                            text = LocalStringResolver.current(UiTextId.FINGERPRINT_COPIED),
                            modifier = androidx.compose.ui.Modifier.onTextEdge().testTag(
                                "engine.user_key.copy_feedback",
                            ),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    if (state.regenFeedback) {
                        Text(
                            text = LocalStringResolver.current(UiTextId.DEVICE_KEY_REGISTERED),
                            modifier = androidx.compose.ui.Modifier.onTextEdge().testTag(
                                "engine.user_key.regen_feedback",
                            ),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // A null error shows nothing. A message is shown as given, in the theme's
                    // error color.
                    state.error?.let { message ->
                        Text(
                            text = message,
                            modifier = androidx.compose.ui.Modifier.onTextEdge().testTag(
                                "engine.user_key.error",
                            ),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold, outside its content, so it can open whether the
    // spinner or the content is showing.
    if (showRegenerateConfirm) {
        // Confirm clears the flag before calling onRegenerate, so the dialog closes whatever the
        // component does next. A dismiss request or Cancel only clears the flag and never calls
        // the component.
        glassAlertDialog(
            onDismissRequest = { showRegenerateConfirm = false },
            confirmButton = {
                Button(
                    onClick = {
                        showRegenerateConfirm = false
                        component.onRegenerate()
                    },
                    colors = AccentControls.buttonColors(),
                ) { Text(LocalStringResolver.current(UiTextId.DEVICE_KEY_REGENERATE)) }
            },
            dismissButton = {
                TextButton(onClick = { showRegenerateConfirm = false }) {
                    // The Cancel label comes from the DELETE_CANCEL string id.
                    Text(LocalStringResolver.current(UiTextId.DELETE_CANCEL))
                }
            },
            title = { Text(LocalStringResolver.current(UiTextId.DEVICE_KEY_REGENERATE)) },
            text = { Text(LocalStringResolver.current(UiTextId.DEVICE_KEY_REGENERATE_CONFIRM)) },
        )
    }
}

/** Masks everything but the last 8 characters of [raw] with bullets. */
private fun maskKeyTail(raw: String): String {
    // Strings of 8 characters or fewer are returned unchanged, with nothing masked.
    if (raw.length <= 8) return raw
    // The prefix is always exactly eight bullets, whatever the input length. For example, a
    // 20-character key becomes 8 bullets plus its last 8 characters, 16 in all, so the result does
    // not show the real length.
    return "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022" + raw.takeLast(8)
}

/** Label of the clip entry written by the Copy button. */
private const val USER_KEY_KID = "user_key_kid"
