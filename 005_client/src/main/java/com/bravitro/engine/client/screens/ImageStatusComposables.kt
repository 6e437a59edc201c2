/*
 * Renders an image-status string as medium body text in the muted surface-variant color, reached
 * only through a public composable lambda.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Image-status line of a media card. */
object ImageStatusComposables {
    /**
     * Wraps the private composable so callers can pass it as a slot value.
     */
    val statusTextLambda: @Composable (String) -> Unit = { statusText(it) }

    @Composable
    private fun statusText(status: String) {
        // The fixed test tag lets UI tests find this text node.
        Text(
            text = status,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("engine.image.status"),
        )
    }
}
