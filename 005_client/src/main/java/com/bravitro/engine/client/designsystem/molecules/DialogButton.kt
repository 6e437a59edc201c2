package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.designsystem.atoms.ButtonVariant

/**
 * One action button of a dialog.
 *
 * [style] defaults to [ButtonVariant.Primary]; [ButtonVariant.Destructive] tints the label with
 * the theme's error color. [testTag], when set, is applied to the button as its test tag.
 */
@Immutable
data class DialogButton(
    val label: String,
    val onClick: () -> Unit,
    val style: ButtonVariant = ButtonVariant.Primary,
    val testTag: String? = null,
    val enabled: Boolean = true,
)
