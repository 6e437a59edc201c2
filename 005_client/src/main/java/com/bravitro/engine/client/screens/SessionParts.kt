package com.bravitro.engine.client.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalRunStateColors
import com.bravitro.engine.client.theme.RunStateColors

/** The parts of a session's display shared by its rows and cards. */
object SessionParts {
    /** The run-state colours of [tone]; a neutral tone takes the scheme's primary on its surface variant. */
    @Composable
    fun colors(tone: RunStatus): RunStateColors {
        val states = LocalRunStateColors.current
        return when (tone) {
            RunStatus.Running -> states.running
            RunStatus.Stalled -> states.stalled
            RunStatus.Failed -> states.failed
            RunStatus.Complete -> states.complete
            RunStatus.Offline -> states.offline
            RunStatus.Neutral -> MaterialTheme.colorScheme.let {
                RunStateColors(color = it.primary, container = it.surfaceVariant, onContainer = it.onSurfaceVariant)
            }
        }
    }
}
