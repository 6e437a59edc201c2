/*
 * Holds one drop-down arrow lambda, so every reference reuses the same instance rather than
 * building a new one.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Composable lambdas shared by [KvChip]'s slots.
 */
internal object KvChipSingletons {
    /**
     * A null description marks the arrow as decorative for accessibility services.
     */
    val dropDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier,
        )
    }
}
