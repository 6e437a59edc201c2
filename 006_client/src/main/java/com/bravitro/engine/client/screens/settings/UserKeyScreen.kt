/*
 * Shows the user's public key fingerprint in a settings screen, with buttons to copy the key id
 * and to start a re-registration that needs confirmation. UserKeyScreen collects the AccountScreen
 * state and passes it down to UserKeyBody, which renders the fingerprint card, the action buttons
 * and the feedback or error lines. Pressing the outlined button only sets a local flag that opens
 * the confirmation dialog. ConfirmButton then closes the dialog and calls deleteAccount on the
 * component. Every displayed value is read from component state, so these composables keep no data
 * of their own beyond the dialog flag.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.codeFontFamily
import com.bravitro.engine.client.theme.GlassAlertDialog
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.platform.setClipboardText
import com.bravitro.engine.client.screens.BackButton as NavigationBackButton
import com.bravitro.engine.client.screens.EngineTopBar as ScreenTopBar

private val USER_KEY_ID_KEY = "user_key_kid"

@Composable
fun UserKeyScreen(component: AccountScreen) {
    // collectAsState recomposes this screen on every state emission, so busy flags, feedback and
    // errors always reflect the latest component value.
    val state by component.state.collectAsState()
    val clipboard = LocalClipboard.current
    // This scope is tied to the composition, so a copy job still running when the screen leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()
    val kid = state.kid
    // Held with plain remember, not rememberSaveable, so the dialog flag is reset whenever this
    // composable leaves composition.
    var confirming by remember { mutableStateOf(false) }

    // Scaffold supplies the padding taken by the top bar, which UserKeyBody applies so its content
    // starts below the bar.
    Scaffold(
        topBar = { EncryptionKeySection(component) },
    ) { padding ->
        UserKeyBody(state, kid, scope, clipboard, component, { confirming = true }, padding)
    }

    if (confirming) {
        // Every exit path (outside tap, cancel, confirm) clears the flag, so the dialog never
        // stays open after an action.
        GlassAlertDialog(
            onDismissRequest = { confirming = false },
            confirmButton = { ConfirmButton(component, { confirming = false }) },
            dismissButton = { CancelButton { confirming = false } },
            title = UserKeyScreenLambdas.reRegisterTitle,
            text = UserKeyScreenLambdas.reRegisterBody,
        )
    }
}

@Composable
private fun EncryptionKeySection(screen: AccountScreen) {
    val strings = LocalStringResolver.current
    ScreenTopBar(
        title = strings.resolve(UiString.SETTINGS_ENCRYPTION_KEY),
        navigationIcon = { BackButton(screen) },
    )
}

@Composable
private fun BackButton(
    screen: AccountScreen,
) {
    NavigationBackButton(
        onClick = screen::dismissError,
    )
}

/**
 * The opt-in is required because LoadingIndicator belongs to the Material 3 expressive API.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun UserKeyBody(
    state: UserKeyUiState,
    kid: String,
    scope: CoroutineScope,
    clipboard: Clipboard,
    screen: AccountScreen,
    onShowConfirm: () -> Unit,
    padding: PaddingValues,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .testTag("engine.user_key"),
        contentAlignment = Alignment.TopStart,
    ) {
        // The spinner replaces everything only on a first load, when busy and there is no masked
        // id yet. Once an id exists, a busy state keeps the content visible with the buttons
        // disabled, and return@Box skips the column.
        if (state.isBusy && state.maskedKid.isEmpty()) {
            LoadingIndicator(modifier = Modifier.align(Alignment.Center))
            return@Box
        }
        val dimens = LocalSpacing.current
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.horizontalPadding, vertical = dimens.gap),
            verticalArrangement = Arrangement.spacedBy(dimens.columnGap),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionCard {
                FingerprintSection(state)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.Top,
            ) {
                val buttonColors = AccentControls.button()
                // Copies the full kid rather than the masked text shown in the card, then calls
                // refresh once the copy returns. It is disabled while busy or when kid is blank,
                // so an empty id is never copied.
                Button(
                    onClick = {
                        scope.launch { clipboard.setClipboardText(kid); screen.refresh() }
                    },
                    enabled = !state.isBusy && kid.isNotBlank(),
                    modifier = Modifier.testTag("engine.user_key.copy"),
                    colors = buttonColors,
                    content = UserKeyScreenLambdas.copyLabel,
                )

                // Only opens the confirmation dialog. Unlike copy, it stays enabled with a blank
                // kid and is gated solely on isBusy.
                OutlinedButton(
                    onClick = onShowConfirm,
                    enabled = !state.isBusy,
                    modifier = Modifier.testTag("engine.user_key.regen"),
                    content = UserKeyScreenLambdas.reRegisterLabel,
                )
            }

            // The two feedback lines and the error line are independent checks, so any combination
            // of them can appear at once, stacked in this order.
            if (state.copyFeedback) {
                Text(
                    text = LocalStringResolver.current.resolve(UiString.FINGERPRINT_COPIED),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.onTextEdge().testTag("engine.user_key.copy_feedback"),
                )
            }

            if (state.regenFeedback) {
                Text(
                    text = LocalStringResolver.current.resolve(UiString.DEVICE_KEY_REGISTERED),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.onTextEdge().testTag("engine.user_key.regen_feedback"),
                )
            }

            // Rendered only when error is non-null, and the message text is shown as given, with
            // no string lookup.
            state.error?.let { err ->
                Text(
                    text = err,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.onTextEdge().testTag("engine.user_key.error"),
                )
            }
        }
    }
}

@Composable
private fun ConfirmButton(
    screen: AccountScreen,
    onDismiss: () -> Unit,
) {
    // onDismiss runs first so the dialog closes before deleteAccount is invoked.
    Button(
        onClick = { onDismiss(); screen.deleteAccount() },
        colors = AccentControls.button(),
        content = UserKeyScreenLambdas.reRegisterRowLabel,
    )
}

@Composable
private fun CancelButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss, content = UserKeyScreenLambdas.cancelLabel)
}

/**
 * The ColumnScope receiver limits this to column-scoped content lambdas, such as the one
 * SectionCard provides here.
 */
@Composable
private fun ColumnScope.FingerprintSection(state: UserKeyUiState) {
    val titleStr = LocalStringResolver.current.resolve(UiString.PUBLIC_KEY_FINGERPRINT)
    CardBlock(
        title = titleStr,
    ) {
        // A blank masked id, such as "" or "   ", falls back to an em dash, so the card never
        // renders empty. The code font keeps the characters at a fixed width.
        Text(
            text = state.maskedKid.ifBlank { "—" },
            style = MaterialTheme.typography.bodyMedium,
            fontFamily = codeFontFamily(),
            modifier = Modifier.testTag("engine.user_key.value"),
        )
    }
}

// Values longer than 8 characters show only their last 8 behind a fixed bullet prefix.
private fun maskValue(s: String): String =
    if (s.length <= 8) s
    else "•".repeat(8) + s.takeLast(8)
