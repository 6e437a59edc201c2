/*
 * Bundles one body style and three heading TextStyles into one immutable value type that compares
 * by value.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

@Immutable
data class DocumentTypography(val body: TextStyle, val h1: TextStyle, val h2: TextStyle, val h3: TextStyle)
