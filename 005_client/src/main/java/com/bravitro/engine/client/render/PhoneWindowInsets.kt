package com.bravitro.engine.client.render

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.PlatformInsets
import androidx.compose.ui.platform.PlatformWindowInsets

/**
 * Phone window insets built from the given top and bottom values:
 *
 * - [statusBars] = top (status bar / notch) height
 * - [navigationBars] = bottom (home indicator / nav bar)
 * - [systemBars] = top and bottom
 * - [mandatorySystemGestures] = bottom
 */
@OptIn(ExperimentalComposeUiApi::class, InternalComposeUiApi::class)
internal class PhoneWindowInsets(top: Int, bottom: Int) : PlatformWindowInsets {
    /**
     * Each inset holds the constructor value, so an instance reports fixed insets for its whole
     * life; different values need a new instance.
     */
    override val statusBars = PlatformInsets(top = top)
    override val navigationBars = PlatformInsets(bottom = bottom)
    /**
     * Both edges at once, e.g. top 47 and bottom 34 reserve 47 above the content and 34 below it.
     */
    override val systemBars = PlatformInsets(top = top, bottom = bottom)
    override val mandatorySystemGestures = PlatformInsets(bottom = bottom)

    /**
     * Keeps the default behaviour for dropping the status or navigation bar from these insets.
     */
    override fun excluding(statusBar: Boolean, navigationBar: Boolean): PlatformWindowInsets {
        return super.excluding(statusBar, navigationBar)
    }
}
