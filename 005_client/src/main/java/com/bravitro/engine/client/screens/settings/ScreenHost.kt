/*
 * Holds composables shared with other screens: an account deletion button guarded by a
 * confirmation dialog, the business profile card, and a row naming the answer language. Each reads
 * its texts through the current string resolver. The deletion flow keeps its only state, whether
 * the dialog is open, in remembered local state. The profile card holds no state and sends each
 * edit to the settings view model as a whole new business value.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog

/** The settings screen's pieces that other screens show as well. */
object ScreenHost {
    /**
     * The account deletion entry: a button that asks for confirmation before [onDelete] runs,
     * disabled while [isDeleting], with the last [error] under it.
     */
    @Composable
    fun showDeletion(isDeleting: Boolean, error: String?, onDelete: () -> Unit) {
        val resolver = LocalStringResolver.current
        // True only while the confirmation dialog shows; every way out of the dialog sets it back
        // to false.
        var confirming by remember { mutableStateOf(false) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Disabled while a deletion runs, so no new confirmation opens then; a dialog opened
            // before that stays until it is answered.
            TextButton(
                onClick = { confirming = true },
                enabled = !isDeleting,
                modifier = Modifier.testTag("engine.account.delete"),
            ) {
                Text(resolver.resolve(UiText.DELETE_ACCOUNT), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
            }
            if (error != null) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Confirm closes the dialog before calling onDelete. Cancel and a dismiss request both
        // just close it, so only Confirm deletes.
        if (confirming) {
            GlassAlertDialog(
                onDismissRequest = { confirming = false },
                confirmButton = {
                    TextButton(onClick = { confirming = false; onDelete() }) { Text(resolver.resolve(UiText.DELETE)) }
                },
                dismissButton = {
                    TextButton(onClick = { confirming = false }) { Text(resolver.resolve(UiText.CANCEL)) }
                },
                title = { Text(resolver.resolve(UiText.DELETE_ACCOUNT_CONFIRM_TITLE)) },
                text = { Text(resolver.resolve(UiText.DELETE_ACCOUNT_CONFIRM_BODY)) },
            )
        }
    }

    /** The business profile card of the profile page (once business.get answered); each edit goes to [model]. */
    @Composable
    internal fun renderProfileFields(state: AccountState.Content, model: SettingsViewModel) {
        // With no business profile loaded, the card is left out entirely.
        val business = state.business ?: return
        val res = LocalStringResolver.current
        SectionCard(Modifier.testTag("engine.profile.business")) {
            CardBlock(title = res.resolve(UiString.PROFILE_BUSINESS), hint = res.format(UiString.PROFILE_BUSINESS_HINT, LocalPrimaryText.current)) {
                // Each field is a label, its current value and a function that copies the whole
                // profile with that one field replaced. For example, typing in the location field
                // sends business.copy(location = typed text) with name and kind kept. The fields
                // show the state's values, so a typed change appears once the model's state
                // carries it.
                listOf(
                    Triple(UiString.BUSINESS_NAME, business.name) { v: String -> business.copy(name = v) },
                    Triple(UiString.BUSINESS_KIND, business.kind) { v: String -> business.copy(kind = v) },
                    Triple(UiString.BUSINESS_LOCATION, business.location) { v: String -> business.copy(location = v) },
                ).forEach { (label, value, edit) ->
                    OutlinedTextField(value, { model.setBusinessProfile(edit(it)) }, Modifier.fillMaxWidth(), label = { Text(res.resolve(label)) })
                }
            }
        }
    }

    /** A row naming [label] and the chosen answer language ("" = the device's). */
    @Composable
    internal fun renderProfileRow(state: AccountState.Content, model: SettingsViewModel, label: UiText) {
        val res = LocalStringResolver.current
        // A blank chosen language (empty or spaces only) falls back to the device's language for
        // the shown text.
        ListRow(res.resolve(label), Modifier.onTextEdge(), description = state.outputLanguage.ifBlank { state.deviceLanguage })
    }
}
