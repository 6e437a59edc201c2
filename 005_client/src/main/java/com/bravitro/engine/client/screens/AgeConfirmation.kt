/*
 * Renders the age-confirmation controls and stores the device's age pass. The three composables
 * take their wording from LocalStringResolver and report choices only through callbacks, so the
 * caller owns the confirmed state and any dialog visibility. Both dialogs build a DialogScaffold
 * with an OK button and a Cancel button, and each carries its own test tag. The AgeConfirmation
 * object keeps one boolean in Settings, and the key is present only while the pass is set.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.WholeWordsText
import com.bravitro.engine.client.designsystem.molecules.DialogButton
import com.bravitro.engine.client.designsystem.molecules.DialogScaffold
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.russhwolf.settings.Settings

/**
 * Age confirmation controls for sign-up: the `engine.sign_in.age_confirm` checkbox row and a
 * confirmation dialog.
 */

/** The inline confirm checkbox row; the whole row toggles the confirmed state. */
@Composable
fun AgeConfirmationRow(
    confirmed: Boolean,
    onConfirmedChange: (Boolean) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // metrics supplies both the minimum touch height and the gap between the checkbox and its
    // text.
    val metrics = LocalSpacing.current
    // The toggleable modifier on the Row makes the whole width tappable with checkbox semantics,
    // and the minimum height keeps a one-line label at least touch-target tall.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = metrics.minTouchTarget)
                .toggleable(
                    value = confirmed,
                    enabled = enabled,
                    role = Role.Checkbox,
                    onValueChange = onConfirmedChange,
                ).testTag("engine.sign_in.age_confirm"),
        horizontalArrangement = Arrangement.spacedBy(metrics.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onCheckedChange set to null, the Checkbox gets no click handling of its own, so a
        // tap on it goes to the row's toggleable and the value flips once.
        Checkbox(checked = confirmed, onCheckedChange = null, enabled = enabled)
        val strings = LocalStringResolver.current
        // weight(1f) gives the label the width left after the checkbox, so long text wraps instead
        // of pushing the box out.
        WholeWordsText(
            text = strings.resolve(UiText.SIGN_UP_AGE_CONFIRMATION),
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
    }
}

/** The age confirmation dialog; cancelling dismisses it. */
@Composable
fun AgeConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LocalStringResolver.current
    // onDismiss serves both a dismissal from outside and the Cancel button, so the caller sees one
    // outcome for either.
    DialogScaffold(
        onDismissRequest = onDismiss,
        confirm =
            DialogButton(
                label = strings.resolve(UiText.OK),
                onClick = onConfirm,
                testTag = "engine.sign_in.age_dialog.confirm",
            ),
        dismiss =
            DialogButton(
                label = strings.resolve(UiText.CANCEL),
                onClick = onDismiss,
                testTag = "engine.sign_in.age_dialog.cancel",
            ),
        modifier = identityModifier(Modifier).testTag("engine.sign_in.age_dialog"),
        body = {
            WholeWordsText(
                text = strings.resolve(UiText.SIGN_UP_AGE_CONFIRMATION),
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}

/**
 * The age question for a sign-in that the age gate holds: OK confirms the age ([onConfirm], enabled
 * while [canProceed]), Cancel or a dismissal calls [onCancel], and the sign-out button answers no
 * and signs out ([askAndSignOutOption]). While it cannot proceed, [titleKey] tells why.
 */
@Composable
fun AgeConfirmation(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    titleKey: UiString,
    askAndSignOutOption: () -> Unit,
    canProceed: Boolean,
) {
    val strings = LocalStringResolver.current
    // Only OK takes enabled from canProceed, and Cancel and outside dismissal always stay
    // available, so the user can always back out.
    DialogScaffold(
        onDismissRequest = onCancel,
        confirm = DialogButton(strings.resolve(UiText.OK), onConfirm, testTag = UiKeys.signInAgeDialogConfirm, enabled = canProceed),
        dismiss = DialogButton(strings.resolve(UiText.CANCEL), onCancel, testTag = UiKeys.signInAgeDialogCancel),
        modifier = identityModifier(Modifier).testTag(UiKeys.signInAgeDialog),
        body = {
            Column(verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.small)) {
                WholeWordsText(
                    text = strings.resolve(UiText.SIGN_UP_AGE_CONFIRMATION),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Exactly one of the two extras appears. For example, when canProceed is false, OK
                // is disabled, the titleKey text shows in the error colour and there is no
                // sign-out button. When it is true, the refusal text is gone and the sign-out
                // option shows.
                if (!canProceed) {
                    Text(
                        strings.resolve(titleKey),
                        Modifier.testTag(UiKeys.signInAgeRefused),
                        color = MaterialTheme.colorScheme.error,
                    )
                } else {
                    TextButton(askAndSignOutOption) { Text(strings.resolve(UiString.SIGN_OUT)) }
                }
            }
        },
    )
}

/** The age pass this device keeps: set once the age is confirmed, read by the gate that records it after sign-in. */
object AgeConfirmation {
    /**
     * This key holds the pass for every caller of hasPass and setPass.
     */
    private const val PASS_KEY = "sign_in.age_confirmed"

    /**
     * A missing key reads as false, so a device that never confirmed has no pass.
     */
    fun hasPass(settings: Settings): Boolean = settings.getBoolean(PASS_KEY, false)

    fun setPass(settings: Settings, pass: Boolean) {
        // Clearing the pass removes the key rather than storing false, and hasPass then falls back
        // to its false default, so both leave the same state.
        if (pass) settings.putBoolean(PASS_KEY, true) else settings.remove(PASS_KEY)
    }
}
