package com.bravitro.engine.client.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton state-flow container for app-wide appearance state.
 */
object SystemAppearance {
    // ── System appearance flows ──────────────────────────────────────────

    /** Whether reduced transparency is active. */
    private val _transparencyReducedFlow = MutableStateFlow(false)
    /**
     * A read-only view over the private flow; only setTransparencyReduced can change it. It starts
     * as false until a value is pushed.
     */
    val transparencyReducedState: StateFlow<Boolean> = _transparencyReducedFlow.asStateFlow()

    /** Updates transparency reduced state. */
    fun setTransparencyReduced(reduced: Boolean) {
        // A StateFlow does not emit when the new value equals the current one, so setting the same
        // value again notifies nobody.
        _transparencyReducedFlow.value = reduced
    }

    /** Current theme mode; null when unset. */
    private val _themeModeFlow = MutableStateFlow<ThemeMode?>(null)
    /**
     * Holds null until setThemeMode is called with a mode, and setThemeMode(null) returns it to
     * that unset state.
     */
    val themeModeState: StateFlow<ThemeMode?> = _themeModeFlow.asStateFlow()

    /** Updates the active theme mode state. */
    fun setThemeMode(mode: ThemeMode?) {
        _themeModeFlow.value = mode
    }
}
