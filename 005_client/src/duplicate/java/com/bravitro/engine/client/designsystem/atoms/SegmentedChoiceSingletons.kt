package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable

/**
 * The shared empty lambdas keep the same identity on every use, so nothing new is allocated per
 * call.
 */
internal object SegmentedChoiceSingletons {
    // Empty content lambdas used by SegmentedChoice.
    internal val firstChoiceLambda: @Composable () -> Unit = {}

    internal val secondChoiceLambda: @Composable () -> Unit = {}
}
