package com.bravitro.engine.client.screens

import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/**
 * Holds the text, modifier, marked flag and layout callback used to lay out a text.
 */
internal class TextLayoutParams(
    val text: AnnotatedString,
    val modifier: Modifier,
    val marked: Boolean,
    val onLayout: (TextLayoutResult) -> Unit,
)
