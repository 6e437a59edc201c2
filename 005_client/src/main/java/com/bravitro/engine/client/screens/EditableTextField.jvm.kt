package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable

/**
 * Always false, so callers never get a clipboard menu here.
 */
@Composable
internal fun needsClipboardMenu(): Boolean = false
