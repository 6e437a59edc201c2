package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ButtonVariant
import com.bravitro.engine.client.designsystem.molecules.DialogButton
import com.bravitro.engine.client.designsystem.molecules.DialogScaffold
import com.bravitro.engine.client.strings.UiText

/**
 * The standard in-engine confirmation dialog: a [title], an optional [body] line, an optional
 * [content] body slot, and two actions — [confirmLabel] (the destructive variant when
 * [destructive]) and the localized "Cancel".
 *
 * @param body optional supporting line under the title.
 * @param confirmEnabled false disables the confirm button.
 * @param confirmTag / [cancelTag] test tags on the two buttons.
 */
@Composable
fun ConfirmDialog(
    title: String,
    body: String?,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    destructive: Boolean = false,
    confirmEnabled: Boolean = true,
    confirmTag: String? = null,
    cancelTag: String? = null,
    content: @Composable (() -> Unit)? = null,
) {
    val strings = LocalStringResolver.current
    val dialogContent: (@Composable () -> Unit)? =
        if (body == null && content == null) {
            // With neither a body line nor extra content, the scaffold gets no body slot at all
            // rather than an empty column.
            null
        } else {
            // The body line and the extra [content] stack in one column.
            @Composable {
                // The 8dp spacing applies only between children, so a lone body line or lone
                // content gets no extra gap.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (body != null) Text(body)
                    content?.invoke()
                }
            }
        }
    // Arguments are positional, so their order must match the scaffold's parameter order; swapping
    // the two buttons or the modifier would not be caught when types coincide.
    DialogScaffold(
        onDismiss,
        DialogButton(
            confirmLabel,
            onConfirm,
            if (destructive) ButtonVariant.Destructive else ButtonVariant.Primary,
            confirmTag,
            confirmEnabled,
        ),
        identityModifier(modifier),
        // Cancel uses the quiet variant.
        DialogButton(strings.get(UiText.CANCEL), onDismiss, ButtonVariant.Quiet, cancelTag),
        title,
        dialogContent,
    )
}

/**
 * The abort-run confirmation prompt. The body wording depends on whether the run is still
 * [awaitingAnswers].
 *
 * @param confirmTag, [cancelTag] let a screen name the two actions distinctly.
 */
@Composable
fun StopRunDialog(
    awaitingAnswers: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmTag: String,
    cancelTag: String,
) {
    val strings = LocalStringResolver.current
    // Neither destructive nor confirmEnabled is passed, so Stop always shows the primary variant
    // and is always enabled.
    ConfirmDialog(
        title = strings.get(UiText.ABORT_TITLE),
        body =
            strings.get(
                if (awaitingAnswers) UiText.ABORT_BODY_AWAITING_ANSWERS
                else UiText.ABORT_BODY
            ),
        confirmLabel = strings.get(UiText.STOP),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        confirmTag = confirmTag,
        cancelTag = cancelTag,
    )
}
