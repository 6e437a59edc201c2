/*
 * Builds Material 3 color sets for buttons, switches, sliders and checkboxes from the scheme in
 * LocalColorScheme, so these controls take that scheme's primary and onPrimary colors. Each
 * builder reads a composition local, so it must be called during composition; any color not passed
 * keeps its Material default.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalColorScheme

object AccentControls {
    @Composable
    fun button(): ButtonColors {
        val d = LocalColorScheme.current
        return ButtonDefaults.buttonColors(
            containerColor = d.primary,
            contentColor = d.onPrimary,
        )
    }

    @Composable
    fun switch(): SwitchColors {
        val d = LocalColorScheme.current
        // Only the checked state is recolored, and the icon reuses primary so it stands out on the
        // onPrimary thumb.
        return SwitchDefaults.colors(
            checkedTrackColor = d.primary,
            checkedThumbColor = d.onPrimary,
            checkedIconColor = d.primary,
        )
    }

    @Composable
    fun slider(): SliderColors {
        val d = LocalColorScheme.current
        // Ticks on the active track use onPrimary so they remain visible over the primary-colored
        // track.
        return SliderDefaults.colors(
            thumbColor = d.primary,
            activeTrackColor = d.primary,
            activeTickColor = d.onPrimary,
        )
    }

    @Composable
    fun checkbox(): CheckboxColors {
        val d = LocalColorScheme.current
        return CheckboxDefaults.colors(
            checkedColor = d.primary,
            checkmarkColor = d.onPrimary,
        )
    }
}
