package com.bravitro.engine.client.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.bravitro.engine.client.LocalColorScheme


/**
 * Selected items are tinted slightly stronger: 0.10 against 0.07 alpha.
 */
private const val unselectedAlpha: Float = 0.07f
private const val selectedAlpha: Float = 0.10f
fun stripeAlpha(selected: Boolean): Float = if (selected) selectedAlpha else unselectedAlpha

/**
 *  A full-width row of the scheme's stripe colours with a thin divider below it.
 *
 *  Nothing is shown when the scheme has no stripes or dark mode is on.
 */
@Composable
fun ThemeStripe(modifier: Modifier = Modifier) {
    // Throws ClassCastException if the provided scheme is not a EngineColorScheme.
    val scheme = LocalColorScheme.current as EngineColorScheme

    val stripes = scheme.stripes
    // Collected before the early return, so the subscription stays in place even while no stripes
    // are shown.
    val isDark by ThemeState.darkModeFlow.collectAsState()
    if (stripes.isEmpty()) return

    if (!isDark) {
        Column(modifier = modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ThemeDimens.stripeSectionHeight)
            ) {
                // Each stripe gets an equal share of the width, e.g. four stripes take a quarter
                // each.
                stripes.forEach { stripeColor ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(ThemeDimens.stripeSectionHeight)
                            .background(stripeColor)
                    )
                }
            }
            // Thin divider border for separation
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ThemeDimens.borderThickness)
                    .background(scheme.outlineVariant)
            )
        }
    }
}

/**
 *  Draws the colours behind the content as a faint vertical gradient;
 *  a single colour is drawn as a flat fill.
 */
fun Modifier.stripeBackground(
    colors: List<Color>,
    selected: Boolean
): Modifier = if (colors.isEmpty()) this else drawBehind {
    val alpha = stripeAlpha(selected)

    // A gradient needs two or more colours, so one colour is doubled into a flat fill.
    val src =
        if (colors.size == 1) listOf(colors[0], colors[0])
        else colors

    // This replaces each colour's own alpha rather than scaling it.
    val tinted = src.map { original -> original.copy(alpha = alpha) }

    val verticalBrush = Brush.verticalGradient(tinted)
    drawRect(brush = verticalBrush)
}
