package com.bravitro.engine.client.render

import com.bravitro.engine.client.screens.SessionDetailUiState

/**
 * One review moment: a name for the output file and the transform applied to
 * the seeded screen state.
 */
internal class ReviewStep(
    val stepName: String,
    val transform: (SessionDetailUiState) -> SessionDetailUiState,
)
