package com.bravitro.engine.client.screens

import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PlatformImeOptions

/** No platform-specific IME options are used for the one-time-code field. */
fun defaultImeOptions(): PlatformImeOptions? = null

/** Returns the given modifier unchanged. */
fun keepModifier(modifier: Modifier): Modifier = modifier
