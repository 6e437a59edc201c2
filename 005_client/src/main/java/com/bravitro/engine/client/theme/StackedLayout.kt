package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp

/** True in a window narrower than a tablet's (600dp, as StoreDevice.isTablet): panes stack instead of standing side by side. */
@Composable
fun isStackedLayout(): Boolean =
    with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } < 600.dp
