/*
 * Renders a top-bar toggle that does not hold its own state. The caller owns `on`, and each
 * activation reports the negated value through `onToggle`. One localized label feeds the tooltip,
 * the visible description and the accessibility node.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ButtonTone
import com.bravitro.engine.client.designsystem.atoms.GlassRoundButton
import com.bravitro.engine.client.designsystem.atoms.SymbolIcon
import com.bravitro.engine.client.strings.UiText

/**
 * Top-bar away-mode toggle: a round button with a plain tooltip, exposed to
 * accessibility services as a switch carrying the current on/off state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AwayModeTopBarButton(
    on: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The resolver comes from the composition local, so the label follows whatever resolver the
    // surrounding tree provides.
    val r = LocalStringResolver.current
    // Reusing this one string keeps the tooltip text and both content descriptions in agreement.
    val s = r.resolve(UiText.SETTINGS_AWAY_MODE)
    // The tooltip sits above its anchor, and its state is remembered across recompositions.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
            positioning = TooltipAnchorPosition.Above,
        ),
        tooltip = { PlainTooltip { Text(s) } },
        state = rememberTooltipState(),
        modifier = modifier,
    ) {
        // The icon and tone change only when the caller passes a new `on` value.
        GlassRoundButton(
            icon = if (on) SymbolIcon.AwayOn else SymbolIcon.AwayOff,
            contentDescription = s,
            onClick = { onToggle(!on) },
            modifier = Modifier
                .testTag("engine.session.topbar.away_mode")
                .clearAndSetSemantics {
                    // clearAndSetSemantics discards the button's own semantics, so the description
                    // has to be set again here.
                    contentDescription = s
                    role = Role.Switch
                    // ToggleableState(on) maps true to On and false to Off.
                    toggleableState = ToggleableState(on)
                    // This mirrors the tap. With on=true it sends false, and returning true
                    // reports the action as handled.
                    onClick { onToggle(!on); true }
                },
            role = if (on) ButtonTone.Accent else ButtonTone.Neutral,
            testTag = "engine.session.topbar.away_mode",
        )
    }
}
