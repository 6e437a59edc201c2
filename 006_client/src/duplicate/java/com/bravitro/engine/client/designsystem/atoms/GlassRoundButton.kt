package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/**
 * Native glass round button. Not available here: nothing is drawn and `false` is returned.
 */
@Composable
fun NativeGlassRoundButton(
    glyph: RoundGlyph,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier,
    role: ButtonRole,
    enabled: Boolean,
    testTag: String?,
): Boolean = false

/**
 * Remembered, so the painter is rebuilt only when the glyph's image vector changes.
 */
@Composable
fun roundGlyphPainter(glyph: RoundGlyph): Painter = rememberVectorPainter(glyph.imageVector())
