/*
 * Builds Material 3 colors for buttons, switches, sliders and checkboxes from the control and
 * onControl colors of the scheme in LocalColorScheme. Every function must run inside a
 * composition, because it reads that composition local. Only the roles passed here change; every
 * other state keeps the Material default.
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

/**
 * Control colors built from the control colors of [LocalColorScheme],
 * read at composition time.
 */
object ButtonStyles {

    /**
     * Reads the composition local once per argument. Both reads in one call return the same
     * scheme.
     */
    @Composable
    fun buttonColors(): ButtonColors = ButtonDefaults.buttonColors(
        containerColor = LocalColorScheme.current.control,
        contentColor = LocalColorScheme.current.onControl,
    )

    /**
     * Only checked-state colors are set. The icon uses control, the track color, so it contrasts
     * with the onControl thumb. Unchecked and disabled states keep the SwitchDefaults values.
     */
    @Composable
    fun switchColors(): SwitchColors {
        val scheme = LocalColorScheme.current
        return SwitchDefaults.colors(
            checkedThumbColor = scheme.onControl,
            checkedTrackColor = scheme.control,
            checkedIconColor = scheme.control,
        )
    }

    /**
     * Ticks on the active track use onControl so they stay visible against the control-colored
     * track. Inactive and disabled colors stay at their defaults.
     */
    @Composable
    fun sliderColors(): SliderColors {
        val scheme = LocalColorScheme.current
        return SliderDefaults.colors(
            thumbColor = scheme.control,
            activeTrackColor = scheme.control,
            activeTickColor = scheme.onControl,
        )
    }

    /**
     * Unchecked and disabled states keep the CheckboxDefaults values.
     */
    @Composable
    fun checkboxColors(): CheckboxColors {
        val scheme = LocalColorScheme.current
        return CheckboxDefaults.colors(
            checkedColor = scheme.control,
            checkmarkColor = scheme.onControl,
        )
    }
}
