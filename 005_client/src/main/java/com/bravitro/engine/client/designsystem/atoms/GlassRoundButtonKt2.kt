package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/**
 * Native glass round button is not available on this platform; always returns false.
 */
@Composable
fun NativeGlassRoundButton(
    glyph: SymbolIcon,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier,
    role: ButtonTone,
    enabled: Boolean,
    testTag: String?,
): Boolean = false

/**
 * The painter is remembered for the glyph's vector. It is used when the native button is not
 * drawn, which on this platform is always.
 */
@Composable
internal fun roundGlyphPainter(glyph: SymbolIcon): Painter = rememberVectorPainter(glyph.vector)
