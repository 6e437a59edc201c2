package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A usage meter: the share of the allowance used, [fraction] in 0..1, read when the bar draws. */
@Composable
fun UsageBar(fraction: () -> Float, modifier: Modifier = Modifier) {
    LinearProgressIndicator(progress = fraction, modifier = modifier)
}
