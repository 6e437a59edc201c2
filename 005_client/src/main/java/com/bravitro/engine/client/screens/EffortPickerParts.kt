package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseGateway
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlin.time.Clock
import kotlin.time.Instant

/** A level past the effort cap that the user tried to pick. */
data class SpeedAttempt(val level: EffortLevel)

/** Where this build sells (the plan change behind a locked speed); null where nothing sells. */
val LocalPurchaseFlow = staticCompositionLocalOf<PurchaseGateway?> { null }

/** The notice shown for the outcome of a plan change, or null when there is none. */
fun purchaseOutcomeMessage(outcome: EntitlementState2?, strings: StringResolver): String? =
    when (outcome) {
        // Only an end still in the future is shown.
        is EntitlementState2.Granted -> outcome.untilEpochMs
            ?.takeIf { it > Clock.System.now().toEpochMilliseconds() }
            ?.let { formatDateTime(Instant.fromEpochMilliseconds(it), e = strings) }
            ?.let { strings.resolve(UiString.MANAGE_SUBSCRIPTION_GRANTED, it) }
            ?: strings.resolve(UiString.MANAGE_SUBSCRIPTION_GRANTED_NO_END)
        EntitlementState2.ManagedElsewhere -> strings.resolve(UiString.MANAGE_SUBSCRIPTION_ELSEWHERE)
        EntitlementState2.Failed -> strings.resolve(UiString.PURCHASE_LINK_FAILED)
        EntitlementState2.Unreadable -> strings.resolve(UiString.MANAGE_SUBSCRIPTION_UNREADABLE)
        EntitlementState2.Opened, null -> null
    }

/** A retry when the subscription was unreadable, and a support link when an address is set. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PurchaseOutcomeActions(outcome: EntitlementState2?, onRetry: () -> Unit) {
    if (outcome !is EntitlementState2.Granted && outcome != EntitlementState2.ManagedElsewhere &&
        outcome != EntitlementState2.Unreadable
    ) return
    val strings = LocalStringResolver.current
    val email = LocalLegalLinks.current.supportEmail
    FlowRow {
        if (outcome == EntitlementState2.Unreadable) {
            TextButton(onRetry, Modifier.testTag("engine.manage_subscription.retry")) { Text(strings.resolve(UiString.RETRY)) }
        }
        if (email.isNotBlank()) {
            TextButton({ openExternal("mailto:$email") }, Modifier.testTag("engine.manage_subscription.support")) {
                Text(strings.resolve(UiString.CONTACT_SUPPORT))
            }
        }
    }
}

/** Names the control [id] with its current [value] for UI automation. */
fun Modifier.automationValue(id: String, value: String): Modifier = semantics {
    testTag = id
    stateDescription = value
}

/** Names the toggle [id] with its state for UI automation. */
fun Modifier.automationToggle(id: String, on: Boolean, role: Role): Modifier = semantics {
    testTag = id
    this.role = role
    toggleableState = ToggleableState(on)
}
