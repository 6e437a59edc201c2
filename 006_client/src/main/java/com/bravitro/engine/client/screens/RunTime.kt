/*
 * Pairs a session status with an optional effort level, which defaults to null, in one immutable
 * value.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.screens.state.SessionStatusState

@Immutable
data class RunTime(
    val status: SessionStatusState,
    val effort: EffortLevel? = null,
)
