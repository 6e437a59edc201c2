/*
 * Draws the top-bar Away Mode toggle as a stateless control: the caller keeps the on/off value and
 * gets the requested new value through onToggle. A shared content lambda picks the glyph and
 * button role from that value and replaces the button's semantics so assistive tools meet a single
 * switch node. A platform check then puts that content either in a plain Box or in a tooltip above
 * it that shows the resolved label.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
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
import com.bravitro.engine.client.designsystem.atoms.ButtonRole
import com.bravitro.engine.client.designsystem.atoms.GlassOverlay
import com.bravitro.engine.client.designsystem.atoms.RoundGlyph
import com.bravitro.engine.client.platform.shouldSkipTooltips
import com.bravitro.engine.client.strings.UiString

/**
 * Away Mode toggle for the session top bar. The button is wrapped in a
 * tooltip showing its label, unless tooltips are skipped on this platform.
 */
@Composable
fun AwayModeTopBarButton(
    on: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val loc = LocalStringResolver.current
    // Resolved once and reused as the semantic description, the button's own description and the
    // tooltip text.
    val label = loc.resolve(UiString.SETTINGS_AWAY_MODE)

    // Kept as a lambda so both wrapper branches compose the same button; it reads on and label
    // from the current composition.
    val buttonContent: @Composable () -> Unit = {
        val glyph = if (on) RoundGlyph.AwayOn else RoundGlyph.AwayOff
        val role = if (on) ButtonRole.Accent else ButtonRole.Neutral
        // One merged node announced as a switch with the label and on/off state.
        val buttonModifier = Modifier
            .testTag("engine.session.topbar.away_mode")
            .clearAndSetSemantics {
                contentDescription = label
                this.role = Role.Switch
                toggleableState = ToggleableState(on)
                // Mirrors the button's own onClick; both pass the inverse, so when on is true
                // onToggle receives false, and returning true reports the action as handled.
                onClick {
                    onToggle(!on)
                    true
                }
            }
            .browserToggleState("engine.session.topbar.away_mode", on, Role.Switch)

        GlassOverlay.Button(
            shape = glyph,
            contentDescription = label,
            onClick = { onToggle(!on) },
            modifier = buttonModifier,
            role = role,
            testTag = "engine.session.topbar.away_mode",
        )
    }

    // The caller's modifier lands on whichever outer wrapper is chosen, never on the button
    // itself.
    if (shouldSkipTooltips()) {
        Box(modifier) {
            buttonContent()
        }
    } else {
        TooltipBox(
            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
                positioning = TooltipAnchorPosition.Above,
            ),
            tooltip = {
                PlainTooltip { Text(label) }
            },
            state = rememberTooltipState(),
            modifier = modifier,
        ) {
            buttonContent()
        }
    }
}
