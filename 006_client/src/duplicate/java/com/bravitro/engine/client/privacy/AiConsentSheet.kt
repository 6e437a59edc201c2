package com.bravitro.engine.client.privacy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.DialogProperties
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.GlassAlertDialog

/** Renders nothing unless a consent prompt is open and the privacy sheet isn't showing. */
@Composable
fun AiConsentSheet(
    component: AiConsentManager,
    onPrivacy: () -> Unit,
    privacyVisible: Boolean = false,
) {
    // Both flows are collected before the early return, so a change to either one recomposes this
    // function even while the dialog is hidden.
    val open by component.promptOpen.collectAsState()
    val saveFailed by component.saveFailed.collectAsState()
    // Hiding here leaves promptOpen untouched, so the dialog comes back once the privacy sheet
    // closes instead of stacking on top of it.
    if (!open || privacyVisible) return

    val strings = LocalStringResolver.current

    // Back or Escape goes through onDismissRequest, which counts as a decline, the same as the Not
    // now button.
    GlassAlertDialog(
        onDismissRequest = component::decline,
        // Outside taps must not dismiss the consent prompt.
        properties = DialogProperties(dismissOnClickOutside = false),
        modifier = Modifier.testTag("ai_consent_dialog"),
        title = { Text(strings.resolve(UiString.AI_CONSENT_TITLE)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(buildPrivacyDisclosure(strings, UiString.AI_CONSENT_BODY))
                if (saveFailed) {
                    Text(strings.resolve(UiString.RPC_ERROR_GENERIC))
                }
                // Opening the privacy sheet neither accepts nor declines, so the prompt stays
                // pending.
                TextButton(
                    onClick = onPrivacy,
                    modifier = Modifier.hoverHandCursor().testTag("engine.privacy.open"),
                ) { Text(strings.resolve(UiString.PRIVACY_TITLE)) }
            }
        },
        confirmButton = {
            Button(
                onClick = component::accept,
                modifier = Modifier.hoverHandCursor().testTag("ai_consent_accept"),
            ) { Text(strings.resolve(UiString.AI_CONSENT_ACCEPT)) }
        },
        dismissButton = {
            TextButton(
                onClick = component::decline,
                modifier = Modifier.hoverHandCursor().testTag("ai_consent_decline"),
            ) { Text(strings.resolve(UiString.PAYWALL_NOT_NOW)) }
        },
    )
}
