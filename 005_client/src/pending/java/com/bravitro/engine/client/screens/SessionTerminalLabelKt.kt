package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.client.LocalEngine

// Localized display label of a terminal class.
@Composable
internal fun SessionTerminalClass.displayLabel(): String {
    // Resolves against LocalEngine.current, so it must be called from composition and follows the
    // engine provided there.
    return LocalEngine.current.resolve(TerminalPresentations.presentationFor(this).label)
}
