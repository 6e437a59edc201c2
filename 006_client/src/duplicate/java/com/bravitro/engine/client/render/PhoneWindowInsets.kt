/*
 * Exposes fixed top and bottom values as window insets: status bars use top, navigation bars and
 * mandatory gestures use bottom, system bars use both.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.platform.PlatformInsets
import androidx.compose.ui.platform.PlatformWindowInsets

internal class PhoneWindowInsets(
    top: Int,
    bottom: Int,
) : PlatformWindowInsets {
    override val navigationBars: PlatformInsets =
        PlatformInsets(bottom = { bottom })

    override val statusBars: PlatformInsets =
        PlatformInsets(top = { top })

    override val systemBars: PlatformInsets =
        PlatformInsets(
            top = { top },
            bottom = { bottom },
        )

    override val mandatorySystemGestures: PlatformInsets =
        PlatformInsets(bottom = { bottom })
}
