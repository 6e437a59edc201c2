/*
 * An immutable holder for a command, its effort level, a warning text, document flags and a
 * callback that sends a string.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.session.DocumentFlagDto
import com.bravitro.engine.api.workflow.EffortLevel

@Immutable
class DigDeeperState(
    val command: String,
    val effort: EffortLevel,
    val warning: String,
    val flags: List<DocumentFlagDto>,
    val send: (String) -> Unit,
)
