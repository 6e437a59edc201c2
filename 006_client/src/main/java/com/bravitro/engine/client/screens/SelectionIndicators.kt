/*
 * Keeps reusable icons for selection chips: two close icons sized to InputChipDefaults.IconSize
 * and one check mark. Each passes a null contentDescription, so accessibility services treat them
 * as decorative.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object SelectionIndicators {
    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(InputChipDefaults.IconSize),
        )
    }

    /**
     * Draws the same icon at the same size as closeIconLambda, so the two render identically.
     */
    val closeIconAltLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(InputChipDefaults.IconSize),
        )
    }

    /**
     * Has no size modifier, so the check mark uses Icon's default size instead of the chip icon
     * size.
     */
    val checkIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Check, contentDescription = null)
    }
}
