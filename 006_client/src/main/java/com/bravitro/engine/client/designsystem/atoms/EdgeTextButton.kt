package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.bravitro.engine.client.layout.startInset

/**
 * [TextButton] whose label is shifted by the button's start content padding so it
 * lines up with the edge of the surrounding content.
 */
@Composable
fun EdgeTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // The inset is chained onto the caller's modifier, so caller-supplied modifiers come first in
    // the chain.
    val labelModifier = modifier.labelOnEdge()
    // hoverHandCursor(enabled) adds the hand cursor only while enabled; a disabled button keeps
    // the default pointer and the modifier unchanged.
    TextButton(
        onClick = onClick,
        modifier = labelModifier.hoverHandCursor(enabled),
        enabled = enabled,
        colors = colors,
        content = content,
    )
}

/**
 * Applies the start inset of [ButtonDefaults.TextButtonContentPadding] for the
 * current layout direction so the label sits on the edge.
 */
@Composable
fun Modifier.labelOnEdge(): Modifier = this.startInset(
    ButtonDefaults.TextButtonContentPadding
        .calculateStartPadding(LocalLayoutDirection.current),
)
