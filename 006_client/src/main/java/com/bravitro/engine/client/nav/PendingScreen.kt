package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.settings.Screen

/** Holds a screen to show next; taking it clears it and falls back to [Screen.MAIN] when none is set. */
internal class PendingScreen {
    var pending: Screen? = null
    /**
     * Clears pending after reading, so a second call yields Screen.MAIN.
     */
    fun takePending(): Screen = (pending ?: Screen.MAIN).also { pending = null }
}
