/*
 * Supplies the composer bar's fixed slot content: a centered row showing a loading indicator with
 * transcribing text, and the microphone, stop and send icons. Each public property wraps one
 * private composable in a lambda stored on a singleton object, so every read returns the same
 * lambda reference. All visible text and icon descriptions are resolved through
 * LocalStringResolver when they are composed.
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
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import com.bravitro.engine.client.strings.UiText

/**
 * Fixed composable lambdas used as slot content by the composer bar: the
 * transcribing status row and the voice input, stop and send icons.
 */
internal object ComposerBarSingletons {
    /**
     * Created once when the object initializes, so callers always receive this same instance, as
     * with the three icon lambdas below.
     */
    val transcribingStatusLambda: @Composable () -> Unit = { composeTranscribingStatus() }

    val voiceInputIconLambda: @Composable () -> Unit = { composeVoiceInputIcon() }

    val stopIconLambda: @Composable () -> Unit = { composeStopIcon() }

    val sendIconLambda: @Composable () -> Unit = { composeSendIcon() }

    @OptIn(ExperimentalMaterial3ExpressiveApi::class)
    @Composable
    private fun composeTranscribingStatus() {
        // fillMaxSize with centered arrangement and alignment puts the indicator and label in the
        // middle of whatever bounds the slot provides.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This component needs the ExperimentalMaterial3ExpressiveApi opt-in declared on the
            // function.
            LoadingIndicator(modifier = Modifier.size(32.dp))
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = LocalStringResolver.current.resolve(UiText.VOICE_STATUS_TRANSCRIBING),
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }

    @Composable
    private fun composeVoiceInputIcon() {
        // The icon has no visible label, so the resolved contentDescription is the text that
        // accessibility services read.
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = LocalStringResolver.current.resolve(UiText.VOICE_INPUT),
        )
    }

    @Composable
    private fun composeStopIcon() {
        Icon(
            imageVector = Icons.Filled.Stop,
            contentDescription = LocalStringResolver.current.resolve(UiText.STOP),
        )
    }

    @Composable
    private fun composeSendIcon() {
        // The AutoMirrored variant flips horizontally in right-to-left layouts, so the arrow
        // points in the reading direction.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = LocalStringResolver.current.resolve(UiText.SEND),
        )
    }
}
