/*
 * Immutable data for one home navigation entry, with its click action held as a lambda.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeNavEntry(
    val label: String,
    val subtitle: String,
    val icon: ImageVector,
    val tag: String,
    val onClick: () -> Unit
)
