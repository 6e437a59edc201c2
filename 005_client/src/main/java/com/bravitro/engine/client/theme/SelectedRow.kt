/*
 * Supplies the shared shape, corner radius and selected-state colours for navigation drawer and
 * rail items. Both colour builders read activeControlColors() each time they are called, so they
 * must run inside composition and follow whatever that returns.
 */
package com.bravitro.engine.client.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.NavigationDrawerItemColors
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * The selected-row visual signature: shape, corner radius and the selected colours of drawer
 * and rail items.
 */
object SelectedRow {
    val circleShape: Shape = CircleShape
    val cornerRadius = 12.dp

    /**
     * The selected container takes the container colour, while icon, text and badge all share
     * onContainer; unselected colours keep the library defaults.
     */
    @Composable
    fun drawerItemColors(): NavigationDrawerItemColors {
        val runStateColors = activeControlColors()
        return NavigationDrawerItemDefaults.colors(
            selectedContainerColor = runStateColors.container,
            selectedIconColor = runStateColors.onContainer,
            selectedTextColor = runStateColors.onContainer,
            selectedBadgeColor = runStateColors.onContainer,
        )
    }

    @Composable
    fun railItemColors(): NavigationRailItemColors {
        val runStateColors = activeControlColors()
        // Rail items set only the indicator and selected icon, so selected labels keep their
        // default colour.
        return NavigationRailItemDefaults.colors(
            indicatorColor = runStateColors.container,
            selectedIconColor = runStateColors.onContainer,
        )
    }
}
