package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable

/**
 * Empty composable lambdas shared by [SegmentedChoice]'s slots.
 */
internal object SegmentedChoiceSingletons {
    /**
     * Shared instances keep each slot lambda's identity the same across recompositions.
     */
    val firstChoiceContent: @Composable () -> Unit = {}
    val secondChoiceContent: @Composable () -> Unit = {}
}
