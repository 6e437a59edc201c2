/*
 * Shows the age confirmation sheet while the gate's hold flow is true, and reports the prompt's
 * state to ShowFirstRunPrompt. That state is true while visible, null while the passed owner
 * differs from the gate's current owner and the delay has not yet elapsed, and false otherwise.
 */
package com.bravitro.engine.client.privacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.bravitro.engine.client.screens.AgeConfirmation
import com.bravitro.engine.client.screens.FirstRunPrompt
import com.bravitro.engine.client.screens.ShowFirstRunPrompt
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.delay

private const val confirmDelayMillis = 10_000L

@Composable
fun AgeRecordSheet(
    component: AgeConfirmationGate,
    owner: String?,
) {
    val visible by component.holdFlow.collectAsState()
    val confirmEnabled by component.confirmEnabled.collectAsState()
    val currentOwner by component.currentOwnerFlow.collectAsState()
    // Keyed on owner, so a new owner resets this to false and the effect below restarts the wait.
    var canProceed by remember(owner) { mutableStateOf(false) }
    // With an owner, the sheet becomes releasable only after a fixed delay.
    LaunchedEffect(owner) {
        if (owner != null) {
            delay(confirmDelayMillis)
            canProceed = true
        }
    }
    // For example, owner "a" with current owner "b" gives true; a null owner always gives false.
    val ownerChangedToSignedOut = owner != null && currentOwner != owner
    ShowFirstRunPrompt(
        kind = FirstRunPrompt.AgeConfirmation,
        shouldShow = if (visible) true else if (ownerChangedToSignedOut && !canProceed) null else false,
    )
    if (visible) {
        // The confirm button follows the gate's confirmEnabled flow, not the canProceed delay.
        AgeConfirmation(
            onConfirm = component::resumePending,
            // Cancel answers nothing: the sign-in stays held until OK (resumePending) or sign-out (askAndSignOut).
            onCancel = {},
            titleKey = UiString.AGE_BIRTH_REFUSED_SIGNED_IN,
            askAndSignOutOption = component::askAndSignOut,
            canProceed = confirmEnabled,
        )
    }
}
