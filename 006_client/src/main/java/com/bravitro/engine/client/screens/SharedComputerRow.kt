/*
 * Renders a sign-in toggle whose checked value lives in AuthStateHolder.stateFlow. The value is
 * read through collectAsState and written back from the row's click handler, so the flow is the
 * only store for it. The enabled flag gates the row's clicks and also dims the checkbox.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthStateHolder
import com.bravitro.engine.client.strings.UiString

/**
 * "This is a shared computer" sign-in toggle: a checkbox with a label and a
 * note, the whole row acting as one toggleable surface.
 *
 * Not shown unless [AuthStateHolder.loggedIn] is set.
 */
@Composable
fun SharedComputerRow(enabled: Boolean, modifier: Modifier = Modifier) {
    if (!AuthStateHolder.loggedIn) return
    val localization = LocalStringResolver.current
    val dimens = LocalSpacing.current
    // This collected Boolean feeds toggleable, the Checkbox and browserToggleState, so all three
    // always show the same value.
    val sharedComputer by AuthStateHolder.stateFlow.collectAsState()
    // A click writes the new value straight into the shared flow, and collectAsState then
    // recomposes the row with it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .toggleable(
                value = sharedComputer,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = { AuthStateHolder.stateFlow.value = it },
            )
            .testTag("engine.sign_in.shared_computer")
            .browserToggleState(
                "engine.sign_in.shared_computer",
                sharedComputer,
                Role.Checkbox,
            ),
        horizontalArrangement = Arrangement.spacedBy(dimens.rowGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onCheckedChange set to null the Checkbox takes no clicks of its own and only
        // displays the value, so a tap toggles once, through the row.
        Checkbox(checked = sharedComputer, onCheckedChange = null, enabled = enabled)
        Column(
            verticalArrangement = Arrangement.spacedBy(dimens.textGap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                localization.resolve(UiString.SIGN_IN_SHARED_COMPUTER),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The note is resolved with "30" as its argument.
            Text(
                localization.resolve(UiString.SIGN_IN_SHARED_COMPUTER_NOTE, "30"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
