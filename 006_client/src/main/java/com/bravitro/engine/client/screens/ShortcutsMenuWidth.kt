package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp

/** Caps a menu at the window's width less a 16dp margin each side, before [modifier]'s own bounds. */
@Composable
fun constrainMenuWidth(modifier: Modifier): Modifier {
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    return Modifier.widthIn(max = (windowWidth - 32.dp).coerceAtLeast(0.dp)).then(modifier)
}
