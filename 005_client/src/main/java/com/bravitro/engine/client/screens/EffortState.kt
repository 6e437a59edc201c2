package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

/**
 * Holds the selected effort level.
 */
class EffortState(
    val speed: EffortLevel,
)
