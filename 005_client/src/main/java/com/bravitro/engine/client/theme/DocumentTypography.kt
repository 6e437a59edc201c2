package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

/**
 * Document text styles: the body style and the h1–h3 heading styles.
 */
@Immutable
public data class DocumentTypography(
    val body: TextStyle,
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
)
