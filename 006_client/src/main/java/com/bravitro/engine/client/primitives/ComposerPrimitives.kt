package com.bravitro.engine.client.primitives

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import dev.chrisbanes.haze.HazeState

/**
 * A rounded card. The glass look ([glassCard] over [haze]) is not drawn: the card is a plain
 * surface of the theme's container colour.
 */
@Composable
fun GlassCard(modifier: Modifier = Modifier, cornerRadius: Dp, glassCard: Boolean, haze: HazeState?, content: @Composable () -> Unit) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        tonalElevation = if (glassCard) 2.dp else 0.dp,
        content = content,
    )
}

/** The chips of the values the engine inferred (index 0 until [chipCount]; none inferred draws none). */
@Composable
fun ChipRow(
    chipCount: Int,
    getInferredAt: (Int) -> String?,
    resolveLabel: (String) -> String,
    iconForLabel: (String) -> ImageVector?,
    descriptionForLabel: (String) -> UiText?,
) {
    val strings = LocalStringResolver.current
    Row(Modifier.padding(horizontal = 12.dp).testTag("engine.session_detail.inferred_chips"), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        (0 until chipCount).mapNotNull(getInferredAt).forEach { label ->
            val description = descriptionForLabel(label)?.let(strings::resolve)
            AssistChip(
                onClick = {},
                label = { Text(resolveLabel(label)) },
                leadingIcon = iconForLabel(label)?.let { icon -> { Icon(icon, contentDescription = null) } },
                modifier = if (description != null) Modifier.semantics { contentDescription = description } else Modifier,
            )
        }
    }
}

/** Asks whether to send the dictated draft: Send sends it, Cancel (or dismissing) keeps it in the field. */
@Composable
fun VoiceEditSheet(onDismiss: () -> Unit, onSend: () -> Unit) {
    val strings = LocalStringResolver.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onSend) { Text(strings(UiText.SEND)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings(UiText.CANCEL)) } },
        text = { Text(strings(UiText.VOICE_INPUT)) },
        modifier = Modifier.testTag("engine.session_detail.voice_edit"),
    )
}
