package com.bravitro.engine.client.render

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.PlatformWindowInsets
import androidx.compose.ui.platform.PlatformWindowInsetsProviderNode

/**
 * Provides [calculatePlatformInsets] the phone insets (ignoring the ancestor insets), so
 * `Modifier.windowInsetsPadding` reserves the status-bar (top) and home-indicator (bottom)
 * space.
 */
@OptIn(InternalComposeUiApi::class)
internal class PhoneInsetsNode(private var insets: PhoneWindowInsets) :
    PlatformWindowInsetsProviderNode() {
    override fun calculatePlatformInsets(
        ancestorWindowInsets: PlatformWindowInsets
    ): PlatformWindowInsets {
        // Ancestor insets are deliberately ignored, so the phone values replace whatever the
        // enclosing window reports.
        return insets
    }

    fun setInsets(value: PhoneWindowInsets) {
        // Reference comparison: passing the same instance skips invalidation, but a new instance
        // with equal numbers still triggers it.
        if (value == insets) {
            return
        }
        insets = value
        // Without this, padding already laid out would keep the old insets.
        windowInsetsInvalidated()
    }
}
