/*
 * Renders one session-stream group in one of three forms, chosen in order: an answer surface, a
 * card, or a terminal-style row. A group with a document goes straight to AnswerReadingSurface,
 * and otherwise machineLines picks between the card and the two-column row. The card and the row
 * both show the phase, an optional elapsed label and every entry of lines in order. Dimming comes
 * from group.dim: the card switches to a lower container color and fades its title, while the
 * terminal row fades all of its text and its divider.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalFontFamilies
import com.bravitro.engine.client.LocalSpacing

/** Width of the phase/meta column on a terminal line. */
private val ActionColumnWidth: Dp = 112.dp

/**
 * One group of a session stream: its answer surface when it has an answer, otherwise a card, or a
 * terminal-style row with a meta column when [machineLines] is set. An abandoned group renders dimmed.
 */
@Composable
fun StreamGroup(
    group: StreamGroupState,
    modifier: Modifier = Modifier,
    machineLines: Boolean = true,
) {
    // Supplies the horizontal, vertical and stack spacings used for padding and gaps below.
    val shapes = LocalSpacing.current
    val fonts = LocalFontFamilies.current
    // Applied only in the terminal row; a dimmed group fades to 0.55 there, and 1 leaves colors
    // unchanged.
    val alpha = if (group.dim) 0.55f else 1f
    // The early return means a group with a document never reaches the card or row code, and
    // streaming is passed as false.
    group.document?.let {
        AnswerReadingSurface(content = it, check = group.check, streaming = false)
        return
    }
    // With machineLines false, the card is drawn and the function returns before the terminal row
    // is built.
    if (!machineLines) {
        Card(
            modifier = modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = if (group.dim) {
                    MaterialTheme.colorScheme.surfaceContainerLow
                } else {
                    MaterialTheme.colorScheme.surfaceContainerHigh
                },
            ),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = shapes.horizontal, vertical = shapes.vertical),
                verticalArrangement = Arrangement.spacedBy(shapes.stack),
            ) {
                // The phase takes weight 1f and fills the remaining width, which pushes the
                // elapsed label to the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = group.phase,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (group.dim) 0.75f else 1f),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // When elapsed is null, no time label is shown.
                    group.elapsed?.let {
                        Text(
                            text = it,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                group.lines.forEach { line ->
                    Text(
                        text = line,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        return
    }
    // IntrinsicSize.Min sizes the row to its tallest column, so the VerticalDivider spans exactly
    // that height instead of whatever maximum height is available.
    Row(
        modifier = modifier.fillMaxWidth().height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(shapes.horizontal),
    ) {
        // The fixed 112dp width with end alignment lines up the phase labels of successive groups
        // against the divider.
        Column(
            modifier = Modifier.width(ActionColumnWidth),
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = group.phase,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelLarge,
            )
            group.elapsed?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = alpha),
                    fontFamily = fonts.mono,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = alpha))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(shapes.stack),
        ) {
            group.lines.forEach { line ->
                Text(
                    text = line,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                    fontFamily = if (machineLines) fonts.mono else null,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
