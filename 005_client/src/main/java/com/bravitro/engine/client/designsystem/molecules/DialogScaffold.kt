/*
 * Builds a dialog by handing GlassAlertDialog a confirm slot, an optional dismiss slot, an
 * optional title slot and the caller's body. Each DialogButton becomes a text button through
 * renderDialogButtonView.
 */
package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.bravitro.engine.client.designsystem.atoms.ButtonVariant
import com.bravitro.engine.client.theme.GlassAlertDialog

/**
 * Dialog built on [GlassAlertDialog] with a confirm button and an optional dismiss button,
 * title (at most two lines, ellipsized) and body.
 */
@Composable
fun DialogScaffold(
    onDismissRequest: () -> Unit,
    confirm: DialogButton,
    modifier: Modifier = Modifier,
    dismiss: DialogButton? = null,
    title: String? = null,
    body: (@Composable () -> Unit)?,
) {
    // Confirm, modifier and dismiss are passed by position, so their order must match
    // GlassAlertDialog's parameters. A null dismiss or title becomes a null slot, not an empty
    // composable.
    GlassAlertDialog(
        onDismissRequest,
        { renderDialogButtonView(confirm) },
        modifier,
        dismiss?.let { button -> @Composable { renderDialogButtonView(button) } },
        title = title?.let { text ->
            @Composable { Text(text, overflow = TextOverflow.Ellipsis, maxLines = 2) }
        },
        text = body,
    )
}

@Composable
private fun renderDialogButtonView(button: DialogButton) {
    // Only Destructive changes the colors, by swapping in the theme's error color for the content;
    // every other variant, Primary included, gets the default text-button colors.
    val colors = if (button.style == ButtonVariant.Destructive) {
        ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
    } else {
        ButtonDefaults.textButtonColors()
    }
    // When testTag is null, the bare Modifier is used and no tag is attached.
    TextButton(
        onClick = button.onClick,
        modifier = button.testTag?.let { Modifier.testTag(it) } ?: Modifier,
        enabled = button.enabled,
        colors = colors,
    ) {
        Text(button.label)
    }
}
