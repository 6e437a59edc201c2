/*
 * Wraps the Material 3 expressive wavy linear indicator as a module-internal meter that exposes
 * only a progress lambda and a modifier.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A wavy linear progress meter. The wave does not travel (wave speed 0.dp); everything else
 * uses the Material defaults.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
internal fun MeterBar(progress: () -> Float, modifier: Modifier = Modifier) {
    // The progress lambda is handed through unchanged, so the indicator decides when it is read.
    LinearWavyProgressIndicator(
        progress = progress,
        modifier = modifier,
        waveSpeed = 0.dp,
    )
}
