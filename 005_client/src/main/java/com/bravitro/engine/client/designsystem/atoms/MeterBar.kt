package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A wavy linear meter backed by [androidx.compose.material3.LinearWavyProgressIndicator].
 *
 * @param progress supplies the current fraction.
 */
@Composable
fun MeterBar(
    progress: () -> Float,
    modifier: Modifier = Modifier,
) {
    // Reading progress through a lambda lets frequent updates skip recomposing this caller.
    LinearWavyProgressIndicator(
        progress = progress,
        modifier = modifier,
        // A zero speed keeps the wave from travelling.
        waveSpeed = 0.dp,
    )
}
