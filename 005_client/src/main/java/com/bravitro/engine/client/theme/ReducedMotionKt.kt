package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalWindowInfo
import com.sun.jna.Platform
import java.awt.Toolkit
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

/**
 * `true` when the user has asked the OS to reduce non-essential animation (e.g. macOS "Reduce
 * motion", Windows client-area animations disabled).
 *
 * On macOS the value comes from [MacAccessibility.isReduceMotion]; elsewhere a `false`
 * `win.clientAreaAnimation` desktop property means reduced motion. The value is re-read whenever
 * the window gains focus and is updated live when the desktop property changes.
 */
@Composable
fun systemReducedMotion(): Boolean {
    val toolkit = remember { Toolkit.getDefaultToolkit() }
    val key = "win.clientAreaAnimation"
    val isMac = remember { Platform.isMac() }
    // The initial value is read once per composition entry; later changes arrive only through the
    // focus effect and the listener below.
    val reduced = remember { mutableStateOf(computeReducedMotion(isMac, toolkit, key)) }

    // Re-read whenever the window gains focus.
    val focused = LocalWindowInfo.current.isWindowFocused
    // Keyed on focus so the value is re-read each time focus returns, catching settings changed
    // while the window was in the background.
    LaunchedEffect(focused) {
        if (focused) {
            writeReducedMotion(reduced, computeReducedMotion(isMac, toolkit, key))
        }
    }

    // Keyed on the remembered toolkit, so the listener is registered once and removed when this
    // composable leaves the composition.
    DisposableEffect(toolkit) {
        val listener = PropertyChangeListener { event -> onMotionPropertyChanged(reduced, event) }
        toolkit.addPropertyChangeListener(key, listener)
        PropertyChangeDisposable(toolkit, key, listener)
    }

    return readReducedMotion(reduced)
}

private fun readReducedMotion(state: MutableState<Boolean>): Boolean = state.value

private fun writeReducedMotion(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * A null or non-Boolean new value counts as motion allowed, because only an exact false compares
 * equal.
 */
private fun onMotionPropertyChanged(state: MutableState<Boolean>, event: PropertyChangeEvent) {
    // The property fires with its new value; treat "animations disabled" (false) as
    // "reduce motion".
    writeReducedMotion(state, event.newValue == false)
}

/**
 * On macOS asks [MacAccessibility.isReduceMotion]; elsewhere a `false` desktop property means
 * animations are disabled.
 */
private fun computeReducedMotion(isMac: Boolean, toolkit: Toolkit, key: String): Boolean =
    if (isMac) MacAccessibility.isReduceMotion() else toolkit.getDesktopProperty(key) == false
