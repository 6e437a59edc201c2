package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Composable lambda holders for [MediaCard].
 */
internal object MediaCardLambdas {
    /**
     * The status string is shown as given, without going through the localizer; the test tag lets
     * UI tests find it.
     */
    val statusTextContent: @Composable (String) -> Unit = { status ->
        // Status text is drawn in onSurfaceVariant with the bodyLarge style.
        Text(
            text = status,
            modifier = Modifier.testTag("engine.image.status"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
