/*
 * Supplies OneTimeCodeInput's defaults: null platform IME options and the caller's modifier
 * returned unchanged.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PlatformImeOptions

internal fun defaultPlatformImeOptions(): PlatformImeOptions? = null

internal fun Modifier.orDefaultModifier(): Modifier = this
