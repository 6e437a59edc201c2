/*
 * Stores the dropdown-arrow icon content as a single lambda, built once when the object is first
 * used, so each use passes the same instance. Its null content description keeps the icon
 * decorative.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object KvChipSingletons {
    // Dropdown arrow icon content used by KvChip.
    internal val arrowDropDownLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier,
        )
    }
}
