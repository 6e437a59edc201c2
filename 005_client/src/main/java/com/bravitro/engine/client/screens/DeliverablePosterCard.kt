/*
 * Renders a deliverable poster as a full-width, clickable elevated card. The public composable
 * sends clicks to onOpen and passes the poster to a private ColumnScope extension. That extension
 * stacks the title, an optional excerpt and an optional outcome label inside 16dp padding. When a
 * nullable field is null, both its text and the spacer before it are left out, so the card gets
 * shorter instead of showing an empty gap.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun DeliverablePosterCard(
    content: DeliverablePoster,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ElevatedCard(
        onClick = onOpen,
        modifier = modifier.fillMaxWidth(),
    ) {
        // ElevatedCard's content lambda has a ColumnScope receiver, which is what allows this
        // extension function to be called here.
        DeliverablePosterCardContent(content)
    }
}

@Composable
private fun ColumnScope.DeliverablePosterCardContent(content: DeliverablePoster) {
    Column(modifier = Modifier.padding(16.dp)) {
        // The title is limited to two lines and is cut off with an ellipsis if it runs longer.
        Text(
            text = content.title,
            style = MaterialTheme.typography.titleMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )

        // The spacer sits inside let, so a null excerpt adds no 6dp gap.
        content.excerpt?.let {
            Spacer(Modifier.height(6.dp))
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                softWrap = true,
                maxLines = 3,
            )
        }

        // The outcome label gets a larger 12dp gap, which sets it apart from the text above.
        content.outcome?.let { outcome ->
            Spacer(Modifier.height(12.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = outcome,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // This 8dp spacer comes after the label inside the row.
                Spacer(Modifier.width(8.dp))
            }
        }
    }
}
