package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalFontFamilyResolver

/**
 * Provides [DesktopFontFallback]'s resolver to the subtree for the
 * lifetime of its composition. A no-op passthrough when the system
 * already resolves every generic family.
 */
@Composable
fun WithDesktopFallbackFont(content: @Composable () -> Unit) {
    // The first read builds the resolver. It can throw when a family is unresolved and the bundled
    // font is missing or unreadable.
    val resolver = DesktopFontFallback.resolver
    // Null adds no provider, so the inherited resolver stays in effect.
    if (resolver == null) {
        content()
    } else {
        CompositionLocalProvider(LocalFontFamilyResolver provides resolver, content)
    }
}
