/*
 * Holds process-wide theme state in two read-only state flows, a dark-mode flag and an optional
 * ThemeMode, each changed only through its setter.
 */
package com.bravitro.engine.client.theme

import kotlin.jvm.JvmField

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Make a flow to observe dark mode change in any composable. */
object ThemeState {

    /**
     * Starts false; ThemeStripe collects this and draws nothing while it is true.
     */
    private val _darkModeState = MutableStateFlow(false)
    val darkModeFlow = _darkModeState.asStateFlow()
    public fun setDarkModeState(dark: Boolean) {
        _darkModeState.value = dark
    }

    /**
     * Starts null, which resolveThemeMode treats as no chosen mode and so falls back to the
     * palette default.
     */
    private val _modeState = MutableStateFlow<ThemeMode?>(null)
    val modeFlow = _modeState.asStateFlow()

    @JvmField
    var revision: Int = 0

    fun setModeState(mode: ThemeMode?) {
        _modeState.value = mode
    }
}
