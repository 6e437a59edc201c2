/*
 * Supplies fixed composable slot content for the composer bar: a centred row with a loading
 * indicator and a localized transcribing label, plus voice input, stop and send icons. Each public
 * lambda property forwards to a private render function. That function reads
 * LocalLocalizer.current when it composes, so labels follow the localizer provided where the slot
 * is placed. Callers pass the lambdas as slot parameters; no state or call order is involved.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalLocalizer
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.stop
import com.bravitro.engine.client.theme.voiceInput

/**
 * Stable slot composables for the composer bar: the "transcribing"
 * status row and the voice input, stop and send icons. None of them
 * capture enclosing state, so each is held as a single shared instance.
 */
internal object ComposerBarSingletons {
    val transcribingRowLambda: @Composable () -> Unit = { renderTranscribingRow() }

    @Composable
    private fun renderTranscribingRow() {
        // The row fills the whole slot, so how the group is centred depends on the size the caller
        // gives that slot.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 32dp indicator, the 12dp gap and the label are centred together as one group
            // across the row.
            LoadingIndicator(modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(12.dp))
            // Reading the CompositionLocal inside the composable means a change in the provided
            // localizer recomposes this text.
            val localizer = LocalLocalizer.current
            Text(
                localizer.resolve(UiString.VOICE_STATUS_TRANSCRIBING),
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }

    val voiceInputIconLambda: @Composable () -> Unit = { renderVoiceInputIcon() }

    @Composable
    private fun renderVoiceInputIcon() {
        val imageVector = voiceInput(Icons.Default)
        val localizer = LocalLocalizer.current
        Icon(
            imageVector = imageVector,
            contentDescription = localizer.resolve(UiString.VOICE_INPUT),
        )
    }

    val stopIconLambda: @Composable () -> Unit = { renderStopIcon() }

    @Composable
    private fun renderStopIcon() {
        // The content description is resolved on every composition, so it stays in the current
        // language for accessibility services.
        val imageVector = stop(Icons.Filled)
        val localizer = LocalLocalizer.current
        Icon(
            imageVector = imageVector,
            contentDescription = localizer.resolve(UiString.STOP),
        )
    }

    val sendIconLambda: @Composable () -> Unit = { renderSendIcon() }

    @Composable
    private fun renderSendIcon() {
        // The auto-mirrored send icon flips horizontally in right-to-left layouts, unlike the
        // other two icons.
        val imageVector = Icons.AutoMirrored.Filled.Send
        val localizer = LocalLocalizer.current
        Icon(
            imageVector = imageVector,
            contentDescription = localizer.resolve(UiString.SEND),
        )
    }
}
