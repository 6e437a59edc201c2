/*
 * Holds three fixed dp values: 8 for small, 6 for medium, 3 for large.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.dp

object Sizes {
    val small = 8.dp

    val medium = 6.dp

    val large = 3.dp
}
