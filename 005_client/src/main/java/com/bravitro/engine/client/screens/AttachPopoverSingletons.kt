/*
 * Holds one close-icon lambda, created once at object initialisation and shared by every
 * composition that uses it.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

// Close icon sized to match input chip icons.
object AttachPopoverSingletons {
    val closeIcon = composableLambdaInstance(
        key = -996230906,
        tracked = false,
    ) @Composable {
        // A null content description means the icon gives no spoken label of its own.
        Icon(
            Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(InputChipDefaults.IconSize),
        )
    }
}
