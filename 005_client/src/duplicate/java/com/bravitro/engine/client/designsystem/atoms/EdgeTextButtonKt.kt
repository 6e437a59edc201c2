package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import com.bravitro.engine.client.theme.horizontalNegativeMargin

/**
 * A text button whose label sits flush with its container's leading edge: the start
 * content padding of `TextButton` is applied as a negative horizontal margin.
 */
@Composable
fun EdgeTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    content: @Composable RowScope.() -> Unit,
) {
    // The modifier passed in by the caller is extended, so the edge alignment always applies on
    // top of it.
    TextButton(
        onClick = onClick,
        modifier = modifier.labelOnEdge(),
        enabled = enabled,
        colors = colors,
        content = content,
    )
}

/**
 * Pulls the modifier outward by the text button's start content padding, resolved for the
 * current layout direction.
 */
@Composable
internal fun Modifier.labelOnEdge(): Modifier {
    // The start padding depends on layout direction, so in right-to-left layouts it comes from the
    // right side.
    val inset = ButtonDefaults.textButtonContentPadding
        .calculateStartPadding(LocalLayoutDirection.current)
    // The negative margin equals the button's own inset, so the label text lines up with the
    // surrounding content.
    return horizontalNegativeMargin(inset)
}
