package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/**
 * Progress through a run's labelled steps: the current step index, an optional completion
 * fraction, the current word and detail text, and whether the result is ready to read.
 */
@Immutable
internal data class RunStepsProgress(
    val labels: List<String>,
    val index: Int,
    val fraction: Float? = null,
    val word: String? = null,
    val detail: String? = null,
    val readyToRead: Boolean = false,
)
