/*
 * Gives popovers a shared width range and a standard action row: an icon, a title with an optional
 * subtitle, and the whole row clickable as one button. Widths come from LayoutDimens and row
 * height and gaps from the LocalSpacing composition local, so popovers follow the theme's sizes.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.LayoutDimens

/** A popover's frame: no narrower than a popover, no wider than an auxiliary window. */
fun Modifier.popoverFrame(): Modifier = widthIn(LayoutDimens.popoverMinWidth, LayoutDimens.windowMaxWidth)

/** One action of a popover: its [icon], its [title] and an optional [subtitle]; a tap runs [onClick]. */
@Composable
fun PopoverActionRow(title: String, subtitle: String?, icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val spacing = LocalSpacing.current
    // The click sits on the full-width row with the Button role, so the whole row takes taps and
    // reads as one button to accessibility; the minimum height keeps short rows at the spacing's
    // row height.
    Row(
        modifier.fillMaxWidth().defaultMinSize(minHeight = spacing.rowMinHeight).clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(spacing.itemGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, since the title beside the icon already names the action.
        Icon(icon, null)
        // Weight 1f gives the text column the width left after the icon, so long titles wrap
        // instead of widening the row.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
