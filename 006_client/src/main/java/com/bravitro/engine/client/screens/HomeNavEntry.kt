/*
 * Holds one home navigation item: its texts, icon, tag and the action run on click.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.vector.ImageVector

private data class HomeNavEntry(
    val label: String,
    val subtitle: String,
    val icon: ImageVector,
    val tag: String,
    val onClick: () -> Unit,
)
