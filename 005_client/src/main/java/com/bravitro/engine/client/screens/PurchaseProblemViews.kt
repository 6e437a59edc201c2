package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.FailureReason
import com.bravitro.engine.client.billing.purchase.PurchaseProblem
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import com.bravitro.engine.client.billing.purchase.RecoveryAction as PurchaseRecoveryAction
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.GlassAlertDialog

/**
 * The recovery actions offered for a purchase problem. The last action in the list is the
 * primary one.
 */
internal fun actionsFor(problem: PurchaseProblem, host: PurchaseDialogArgs): List<RecoveryAction> {
    // Support is only offered when the host has a support address.
    val support = host.label?.let { RecoveryAction.CONTACT_SUPPORT }
    return when (problem.kind) {
        // The account switch is offered only when the host supplies a callback, so this list can
        // hold support alone, the switch alone, or both, with the switch as the primary action.
        FailureReason.OTHER_ACCOUNT -> listOfNotNull(support, RecoveryAction.USE_DIFFERENT_ACCOUNT.takeIf { host.callback != null })
        FailureReason.TEST_PURCHASE -> listOfNotNull(support)
        FailureReason.NOTHING_FOUND -> emptyList()
        // An already-owned item is recovered by restoring, never by buying again, so no try-again
        // or support action is added.
        FailureReason.ALREADY_OWNED -> listOf(RecoveryAction.RESTORE)
        else -> when (problem.recovery) {
            PurchaseRecoveryAction.RELOAD, PurchaseRecoveryAction.RETRY -> listOf(RecoveryAction.TRY_AGAIN)
            // Support comes first so that checking again stays the last and primary action;
            // without a support address the list holds the check alone.
            PurchaseRecoveryAction.CHECK_AGAIN, PurchaseRecoveryAction.CHECK_APPROVAL -> listOfNotNull(support, RecoveryAction.CHECK_AGAIN)
            // Choosing again offers no action, so the caller shows only its dismissal control.
            PurchaseRecoveryAction.CHOOSE_AGAIN -> emptyList()
        }
    }
}

/** Do what an action names. */
private fun performAction(action: RecoveryAction, host: PurchaseDialogArgs) {
    when (action) {
        RecoveryAction.TRY_AGAIN, RecoveryAction.CHECK_AGAIN -> host.purchase.retry()
        // The mail link is built from the raw label, with no encoding of the address.
        RecoveryAction.CONTACT_SUPPORT -> host.label?.let { openExternal("mailto:$it") }
        RecoveryAction.USE_DIFFERENT_ACCOUNT -> host.callback?.invoke()
        // The problem is dismissed before the restore starts.
        RecoveryAction.RESTORE -> {
            // Dismissing before the restore means a failed restore can raise a new problem without
            // this one still showing on top of it.
            host.purchase.dismiss()
            host.purchase.restorePurchases()
        }
    }
}

/**
 * The support address from the legal links, or `null` when it is blank.
 */
@Composable
internal fun supportEmailOrNull(): String? = LocalLegalLinks.current.supportEmail.ifBlank { null }

/**
 * The message for the outcome of opening subscription management, or `null` when there is
 * nothing to say.
 */
internal fun resultMessage(result: PurchaseResult?, strings: StringResolver): String? = when (result) {
    PurchaseResult.FAILED -> strings.resolve(UiText.PURCHASE_LINK_FAILED)
    PurchaseResult.MANAGED_ELSEWHERE -> strings.resolve(UiText.MANAGE_SUBSCRIPTION_ELSEWHERE)
    // A successful open and a missing result both yield no message, so the caller shows nothing
    // for them.
    PurchaseResult.OPENED, null -> null
}

/**
 * A button that writes to the support address when the subscription is managed elsewhere.
 * Nothing is shown for any other outcome or when no support address is configured.
 */
@Composable
internal fun ManageSupportButton(result: PurchaseResult?, modifier: Modifier = Modifier) {
    // Only the managed-elsewhere outcome points the user at support; a failed or opened link gets
    // no button here.
    if (result != PurchaseResult.MANAGED_ELSEWHERE) return
    val support = supportEmailOrNull() ?: return
    TextButton(
        onClick = { openExternal("mailto:$support") },
        modifier = modifier.testTag("engine.manage_subscription.support"),
    ) { Text(LocalStringResolver.current.resolve(UiText.CONTACT_SUPPORT)) }
}

private fun problemTitle(reason: FailureReason): UiText = when (reason) {
    // An already-owned item shares the declined title; only its action differs.
    FailureReason.DECLINED, FailureReason.ALREADY_OWNED -> UiText.PURCHASE_TITLE_DECLINED
    FailureReason.STORE_UNREACHABLE -> UiText.PURCHASE_TITLE_STORE_UNREACHABLE
    FailureReason.NOT_CONFIRMED -> UiText.PURCHASE_TITLE_NOT_CONFIRMED
    FailureReason.AWAITING_APPROVAL -> UiText.PURCHASE_TITLE_AWAITING_APPROVAL
    FailureReason.TEST_PURCHASE -> UiText.PURCHASE_TITLE_TEST_PURCHASE
    FailureReason.OTHER_ACCOUNT -> UiText.PURCHASE_TITLE_OTHER_ACCOUNT
    FailureReason.NOTHING_FOUND -> UiText.PURCHASE_TITLE_NOTHING_FOUND
    FailureReason.GENERAL -> UiText.PURCHASE_TITLE_GENERAL
}

/** A modal dialog stating a failed purchase and offering its recovery actions. */
@Composable
fun PurchaseProblemDialog(
    problem: PurchaseProblem,
    host: PurchaseDialogArgs,
    onDismiss: () -> Unit = host.purchase::dismiss,
) {
    val strings = LocalStringResolver.current
    val actions = actionsFor(problem, host)
    GlassAlertDialog(
        modifier = Modifier.testTag("engine.upgrade.paywall.problem"),
        onDismissRequest = onDismiss,
        title = { Text(strings.resolve(problemTitle(problem.kind))) },
        text = {
            Text(
                text = problem.reason,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .testTag("engine.upgrade.paywall.notice"),
            )
        },
        // The last action is the primary one and carries the test tag; with no actions a single
        // OK button dismisses the dialog.
        confirmButton = {
            actions.forEachIndexed { index, action ->
                val primary = index == actions.lastIndex
                TextButton(
                    onClick = {
                        // Try-again and restore leave the dialog to the purchase flow; every other
                        // action closes it first.
                        if (action != RecoveryAction.TRY_AGAIN && action != RecoveryAction.RESTORE) {
                            // Closing first means a support mail, a switch of account or a
                            // check-again retry leaves no stale dialog behind. Try-again and
                            // restore skip this step, so their dialog stays up until the purchase
                            // flow clears or replaces the problem; restore clears it itself in
                            // performAction.
                            onDismiss()
                        }
                        performAction(action, host)
                    },
                    modifier = if (primary) Modifier.testTag("engine.upgrade.paywall.recover") else Modifier,
                ) {
                    // Only the primary button is set in semibold, so the last action stands out
                    // among several.
                    Text(
                        text = strings.resolve(action.label),
                        fontWeight = if (primary) FontWeight.SemiBold else null,
                    )
                }
            }
            if (actions.isEmpty()) {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("engine.upgrade.paywall.recover"),
                ) { Text(strings.resolve(UiText.OK)) }
            }
        },
        dismissButton = if (actions.isEmpty()) {
            null
        } else {
            { TextButton(onClick = onDismiss) { Text(strings.resolve(UiText.CLOSE)) } }
        },
    )
}

/**
 * The same problem rendered as an inline panel.
 */
@Composable
fun PurchaseProblemPanel(problem: PurchaseProblem, host: PurchaseDialogArgs) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // The actions are worked out again on each composition, so a change of label or callback on
    // the host takes effect at once.
    val actions = actionsFor(problem, host)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.upgrade.paywall.problem"),
        verticalArrangement = Arrangement.spacedBy(spacing.itemGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = strings.resolve(problemTitle(problem.kind)),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = problem.reason,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("engine.upgrade.paywall.notice"),
        )
        // The last action is the primary one, shown as a filled accent button.
        if (actions.isNotEmpty()) {
            // Unlike the dialog, the panel never dismisses the problem before acting, so every
            // action runs with the panel still showing.
            Button(
                onClick = { performAction(actions.last(), host) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = minButtonHeight)
                    .testTag("engine.upgrade.paywall.recover"),
                colors = AccentControls.button(),
            ) {
                Text(strings.resolve(actions.last().label))
            }
        }
        // Every action but the last becomes a plain text button below the primary one, in list
        // order. A single action leaves this list empty, and no actions shows neither the primary
        // nor any secondary button.
        actions.dropLast(1).forEach { action ->
            TextButton(onClick = { performAction(action, host) }) {
                Text(strings.resolve(action.label))
            }
        }
    }
}

/**
 * A fixed minimum height keeps the primary button the same size whatever its label length.
 */
private val minButtonHeight = 56.dp
