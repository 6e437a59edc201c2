/*
 * Keeps one shared check-mark icon lambda, sized to FilterChipDefaults.IconSize for filter chips,
 * with a null content description so accessibility services treat it as decorative.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object EffortPickerLambdas {
    val checkIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(FilterChipDefaults.IconSize),
        )
    }

}
