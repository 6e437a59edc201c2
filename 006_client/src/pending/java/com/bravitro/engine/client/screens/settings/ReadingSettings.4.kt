package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.AccentOption
import com.bravitro.engine.client.theme.SizeTokens

// Draws the contents of a single accent swatch: a column of colour bands when the option has any,
// overlaid with an add icon, a check mark, or a plain coloured dot.
@Composable
private fun SwatchContent(swatch: AccentOption?, selected: Boolean) {
    // A null swatch and one with empty bands both skip the band column. Bands share the height
    // equally, so three bands take a third each.
    val bars = swatch?.bands?.takeIf { it.isNotEmpty() }
    if (bars != null) {
        Column(Modifier.fillMaxSize()) {
            bars.forEach { color -> Box(Modifier.fillMaxWidth().weight(1f).background(color)) }
        }
    }
    // Drawn after the bands, so the icon or dot sits on top of them.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val mark = swatch?.dotColor
        when {
            swatch == null -> Icon(Icons.Filled.Add, contentDescription = null)
            // Branch order matters: the null case must come first so later branches can read
            // swatch fields. A selected banded swatch puts its check on a circle of
            // selectedBackground rather than directly over the bands.
            selected && swatch.bands.isNotEmpty() -> Box(
                Modifier.size(SizeTokens.checkCircleSize).background(swatch.selectedBackground, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Check, contentDescription = null, tint = swatch.checkTint) }
            selected -> Icon(Icons.Filled.Check, contentDescription = null)
            // When the swatch is unselected and dotColor is null, nothing is drawn over the bands.
            mark != null -> Box(Modifier.size(LocalSpacing.current.dotSize).background(mark, CircleShape))
        }
    }
}
