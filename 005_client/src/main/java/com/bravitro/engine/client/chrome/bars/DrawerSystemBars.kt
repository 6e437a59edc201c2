package com.bravitro.engine.client.chrome.bars

import androidx.compose.runtime.Composable

/**
 * Styles the system bars while the navigation drawer is open. A desktop window has no system bars
 * of its own (see platform/SystemBarAppearance), so there is nothing to style here.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun DrawerSystemBars(drawerOpen: Boolean) {
}
