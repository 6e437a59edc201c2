/*
 * Wraps Material 3's DropdownMenu under a popover name and keeps width bounds for popovers; the
 * composable passes each argument straight through and adds no state or behaviour.
 */
package com.bravitro.engine.client.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * PopoverMenu does not apply these bounds itself, so a caller has to put them on the modifier it
 * passes.
 */
object PopoverDimens {
    val minWidth: Dp = 200.dp
    val maxWidth: Dp = 320.dp
}

/** A popover menu: a drop-down of [content] rows while [expanded]. */
@Composable
fun PopoverMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    DropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest, modifier = modifier, containerColor = containerColor, content = content)
}
