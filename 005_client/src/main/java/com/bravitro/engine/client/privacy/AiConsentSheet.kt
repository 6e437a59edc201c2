package com.bravitro.engine.client.privacy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.DialogProperties

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog

/**
 * Shows the consent prompt only while the gate's prompting state is true; accept and decline are
 * left to the gate.
 */
@Composable
fun AiConsentSheet(
    component: AiPermissionGate,
    onPrivacy: () -> Unit,
    privacyVisible: Boolean = false,
) {
    val prompting by component.prompting.collectAsState()
    val saveFailed by component.saveFailed.collectAsState()
    // Returning early removes the dialog from composition, so it is never stacked over the privacy
    // screen; once that screen is hidden and prompting is still true, the dialog composes again.
    if (!prompting || privacyVisible) return // not shown while the privacy screen is visible
    val s = LocalStringResolver.current
    // Dismissing by back press takes the same decline path as the button, but tapping outside does
    // nothing, so the prompt cannot be dismissed by accident.
    GlassAlertDialog(
        onDismissRequest = remember(component) { component::decline },
        confirmButton = {
            TextButton(
                onClick = remember(component) { component::accept },
                modifier = Modifier.testTag("ai_consent_accept"),
            ) { Text(s.resolve(UiText.AI_CONSENT_ACCEPT)) }
        },
        modifier = Modifier.testTag("ai_consent_dialog"),
        dismissButton = {
            TextButton(
                onClick = remember(component) { component::decline },
                modifier = Modifier.testTag("ai_consent_decline"),
            ) { Text(s.resolve(UiText.PAYWALL_NOT_NOW)) }
        },
        title = { Text(s.resolve(UiText.AI_CONSENT_TITLE)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(s.resolveText(UiText.AI_CONSENT_BODY))
                // Shown when saveFailed is true, beneath the body, while the dialog stays open for
                // another try.
                if (saveFailed) {
                    Text(s.resolve(UiText.RPC_ERROR_GENERIC))
                }
                TextButton(
                    onClick = onPrivacy,
                    modifier = Modifier.testTag("engine.privacy.open"),
                ) { Text(s.resolve(UiText.PRIVACY_TITLE)) }
            }
        },
        properties = DialogProperties(dismissOnClickOutside = false),
    )
}
