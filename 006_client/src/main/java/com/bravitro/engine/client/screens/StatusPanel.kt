package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * A run's status panel (stopped, declined, offline, a redirect offer): the terminal card in [tone]
 * with its icon, title, message, what supports it and its actions.
 */
internal object StatusPanel {
    @Composable
    fun render(
        tone: BannerTone,
        icon: ImageVector,
        title: String,
        modifier: Modifier = Modifier,
        message: String? = null,
        supportingContent: @Composable () -> Unit = {},
        actions: @Composable () -> Unit = {},
        contentForCopy: @Composable () -> Unit = {},
    ) = TerminalCard(
        tone = tone,
        icon = icon,
        headline = title,
        modifier = modifier,
        body = message,
        content = {
            supportingContent()
            contentForCopy()
        },
        actions = actions,
    )

    /** The short form: one line of [text] and the [actions]. */
    @Composable
    operator fun invoke(
        tone: BannerTone,
        icon: ImageVector,
        text: String,
        modifier: Modifier = Modifier,
        actions: @Composable () -> Unit,
    ) = render(tone, icon, text, modifier, actions = actions)
}

/** A one-line notice in [tone]'s colours. */
@Composable
internal fun AlertCard(
    tone: BannerTone,
    message: String,
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.medium,
) {
    val colors = SessionParts.colors(tone)
    Surface(shape = shape, color = colors.container, contentColor = colors.onContainer, modifier = modifier) {
        Text(
            message,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
