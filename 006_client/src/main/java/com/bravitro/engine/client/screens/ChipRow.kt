package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.bravitro.engine.client.LocalSpacing

/** A wrapping row of read-only chips, one per label (a request's attachment names), in list order. */
@Composable
fun ChipRow(labels: List<String>, modifier: Modifier = Modifier) {
    val spacing = LocalSpacing.current
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing.chipGap),
        verticalArrangement = Arrangement.spacedBy(spacing.chipGap),
    ) {
        labels.forEach { label ->
            Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surfaceContainerHighest) {
                Text(
                    label,
                    Modifier.padding(horizontal = spacing.small, vertical = spacing.tight),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
