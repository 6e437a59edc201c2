/*
 * Draws a round glass menu button that runs the caller's onClick, with the resolved MENU text as
 * its accessibility description and a fixed test tag.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.GlassRoundButton
import com.bravitro.engine.client.designsystem.atoms.SymbolIcon
import com.bravitro.engine.client.strings.UiText

@Composable
fun MenuButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read from the composition local, so callers pass no resolver of their own.
    val strings = LocalStringResolver.current
    GlassRoundButton(
        icon = SymbolIcon.Menu,
        contentDescription = strings.resolve(UiText.MENU),
        onClick = onClick,
        modifier = modifier,
        testTag = "engine.home.nav_drawer.open",
    )
}
