package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.client.LocalStringResolver

// Localized display label of a terminal class.
@Composable
internal fun SessionTerminalClass.displayLabel(): String {
    // Resolves against LocalStringResolver.current, so it must be called from composition and follows the
    // resolver provided there.
    return LocalStringResolver.current.resolve(TerminalPresentations.presentationFor(this).label)
}
