package com.bravitro.engine.client.gallery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Row content for the gallery's lazy list. Draws the entry at the given
 * index, highlights it when it equals [selected] and passes it to
 * [onSelect] when the row is clicked. Rows are padded by 16×8 dp.
 */
class ListItemRenderer(
    private val items: List<Destination>,
    private val selected: Destination?,
    private val onSelect: (Destination) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; the lazy list is expected to size itself from the same
        // list.
        val spec = items[index]
        // Highlight the selected row with the theme's secondary container
        // color; other rows stay transparent.
        val isActive = spec == selected
        // Highlighting uses data-class equality, so two distinct entries with equal fields both
        // highlight; a null selected highlights nothing.
        val backgroundColor = if (isActive) {
            MaterialTheme.colorScheme.secondaryContainer
        } else {
            Color.Transparent
        }
        // The text color follows the same active check so the label stays readable on the
        // secondary container.
        val onSurface = if (isActive) {
            MaterialTheme.colorScheme.onSecondaryContainer
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        // Keyed on both the click callback and the entry.
        val onClick = remember(onSelect, spec) {
            ItemClickAction(onSelect, spec)
        }
        // Padding is applied after clickable and background, so the whole row including its
        // padding is clickable and colored.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only the key is drawn; the subtitle is not shown in the row.
            Text(
                text = spec.key,
                color = onSurface,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

}
