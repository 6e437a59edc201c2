package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Stores the name of each emitted Screen, not the Screen itself, via setStateName.
 */
private fun SettingsTabCollector(state: MutableState<String>): FlowCollector<Screen> = FlowCollector {
    setStateName(state, it.name)
}
