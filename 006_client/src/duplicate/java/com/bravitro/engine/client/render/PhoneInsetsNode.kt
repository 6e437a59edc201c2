/*
 * Modifier node that gives descendants its own insets, ignoring the ancestor's, and signals
 * invalidation when they change.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.platform.PlatformWindowInsets
import androidx.compose.ui.platform.PlatformWindowInsetsProviderNode

internal class PhoneInsetsNode(
    private var insets: PhoneWindowInsets,
) : PlatformWindowInsetsProviderNode() {
    override fun calculatePlatformInsets(
        ancestorWindowInsets: PlatformWindowInsets,
    ): PlatformWindowInsets = insets

    fun setInsets(
        newInsets: PhoneWindowInsets,
    ) {
        // Reference check: the same instance skips invalidation, so repeated updates cost nothing.
        if (newInsets === insets) return
        insets = newInsets
        windowInsetsInvalidated()
    }
}
