/*
 * Holds the display state of one streamed group: its phase, optional elapsed text, output lines, a
 * dim flag, and an optional document and answer check.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.AnswerCheck
import kotlinx.collections.immutable.ImmutableList

@Immutable
public data class StreamGroupState(
    val phase: String,
    val elapsed: String?,
    val lines: ImmutableList<String>,
    val dim: Boolean,
    val document: String? = null,
    val check: AnswerCheck? = null,
)
