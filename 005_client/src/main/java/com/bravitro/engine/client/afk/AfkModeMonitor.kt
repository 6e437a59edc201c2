package com.bravitro.engine.client.afk

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The away mode as the daemon last reported it (afk.status / afk.setMode); null until it answers. */
object AfkModeMonitor {
    const val AWAY = "away"

    private val status = MutableStateFlow<AfkModeStatus?>(null)
    val afkModeStatus: StateFlow<AfkModeStatus?> = status.asStateFlow()

    fun publish(mode: String) {
        status.value = AfkModeStatus(mode)
    }
}

/** One away-mode answer: [mode] is "away" or "present". */
data class AfkModeStatus(val mode: String) {
    val isActive: Boolean get() = mode == AfkModeMonitor.AWAY
}
