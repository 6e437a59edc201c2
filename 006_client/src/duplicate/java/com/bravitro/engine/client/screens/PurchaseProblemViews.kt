/*
 * Turns a purchase problem into a title, its message and an ordered list of recovery actions, and
 * shows them either as a dialog or as an inline panel. actionsFor picks the actions from the
 * issue, its recovery hint and what the PaywallController offers: a support address, reloading and
 * a different-account callback. Both views treat the last action as the primary one, and
 * performAction sends a tapped action to the controller's purchase flow, to the account callback
 * or to a mailto link. Separately, outcomeMessage and ManageOutcomeActions describe the result of
 * managing a subscription, reading the support address from AppLocals. Both problem views call
 * actionsFor on every composition, so their buttons follow the controller's current state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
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
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.billing.purchase.ManageOutcome
import com.bravitro.engine.client.billing.purchase.PurchaseDetails
import com.bravitro.engine.client.billing.purchase.PurchaseIssue
import com.bravitro.engine.client.billing.purchase.PurchaseRecoveryAction
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.platform.BrowserLauncher
import com.bravitro.engine.client.screens.state.formatDateTime
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ButtonStyles
import com.bravitro.engine.client.theme.glassAlertDialog
import kotlin.time.Clock
import kotlin.time.Instant

/** The title shown for each kind of purchase problem. */
private fun titleKeyFor(issue: PurchaseIssue): UiString =
    when (issue) {
        PurchaseIssue.OTHER_ACCOUNT -> UiString.PURCHASE_TITLE_OTHER_ACCOUNT
        PurchaseIssue.TEST_PURCHASE -> UiString.PURCHASE_TITLE_TEST_PURCHASE
        PurchaseIssue.STORE_UNREACHABLE -> UiString.PURCHASE_TITLE_STORE_UNREACHABLE
        PurchaseIssue.NOT_CONFIRMED -> UiString.PURCHASE_TITLE_NOT_CONFIRMED
        PurchaseIssue.AWAITING_APPROVAL -> UiString.PURCHASE_TITLE_AWAITING_APPROVAL
        PurchaseIssue.NOTHING_FOUND -> UiString.PURCHASE_TITLE_NOTHING_FOUND
        // Declined and already-owned share one title but not their actions: already-owned gets
        // Restore, while declined falls through to the branch that follows the recovery hint.
        PurchaseIssue.DECLINED,
        PurchaseIssue.ALREADY_OWNED,
        -> UiString.PURCHASE_TITLE_DECLINED
        PurchaseIssue.NOT_SOLD_HERE -> UiString.PURCHASE_TITLE_NOT_SOLD_HERE
        // Both subscription issues share a title, but actionsFor offers a retry only for the
        // unreadable case, never for a history that is too long.
        PurchaseIssue.SUBSCRIPTION_UNREADABLE,
        PurchaseIssue.SUBSCRIPTION_HISTORY_TOO_LONG,
        -> UiString.PURCHASE_TITLE_SUBSCRIPTION_UNREADABLE
        PurchaseIssue.GENERAL -> UiString.PURCHASE_TITLE_GENERAL
    }

/** The recovery actions offered for a purchase problem; the last one is the primary action. */
fun actionsFor(details: PurchaseDetails, paywall: PaywallController): List<ProblemAction> {
    // Support exists only when the controller has an address; otherwise `support` is null and the
    // let(::add) and listOfNotNull calls below drop it.
    val support = paywall.supportEmail?.let { ProblemAction.CONTACT_SUPPORT }
    return when (details.issue) {
        // A single retry is offered only when the controller can reload and the hint is RELOAD;
        // otherwise the dialog falls back to OK and the panel shows no button at all.
        PurchaseIssue.NOTHING_FOUND ->
            if (paywall.canReload && details.recovery == PurchaseRecoveryAction.RELOAD)
                listOf(ProblemAction.TRY_AGAIN)
            else emptyList()

        // Support is added first so that switching account, when its callback is set, becomes the
        // last and therefore primary action; without the callback, support leads.
        PurchaseIssue.OTHER_ACCOUNT -> buildList {
            support?.let(::add)
            if (paywall.onUseDifferentAccount != null) add(ProblemAction.USE_DIFFERENT_ACCOUNT)
        }

        PurchaseIssue.ALREADY_OWNED,
        PurchaseIssue.NOT_SOLD_HERE,
        -> listOf(ProblemAction.RESTORE)

        // These issues offer only support, so with no address the list is empty.
        PurchaseIssue.SUBSCRIPTION_HISTORY_TOO_LONG,
        PurchaseIssue.TEST_PURCHASE,
        -> listOfNotNull(support)

        // Example: recovery RETRY with an address set gives [CONTACT_SUPPORT, TRY_AGAIN], so try
        // again leads; with any other hint only support remains, or nothing without an address.
        PurchaseIssue.SUBSCRIPTION_UNREADABLE ->
            listOfNotNull(
                support,
                ProblemAction.TRY_AGAIN.takeIf {
                    details.recovery == PurchaseRecoveryAction.RELOAD ||
                            details.recovery == PurchaseRecoveryAction.RETRY
                },
            )

        else -> when (details.recovery) {
            // All other issues follow the recovery hint; CHOOSE_AGAIN yields no action, which
            // leaves only dismissal.
            PurchaseRecoveryAction.CHOOSE_AGAIN -> emptyList()
            PurchaseRecoveryAction.RELOAD,
            PurchaseRecoveryAction.RETRY,
            -> listOf(ProblemAction.TRY_AGAIN)
            // Support is placed before CHECK_AGAIN, so in this branch checking again is always the
            // primary action.
            PurchaseRecoveryAction.CHECK_APPROVAL,
            PurchaseRecoveryAction.CHECK_AGAIN,
            -> listOfNotNull(support, ProblemAction.CHECK_AGAIN)
        }
    }
}

/**
 * Try again and check again share the same retry call on the purchase flow; they differ only in
 * their labels.
 */
private fun performAction(action: ProblemAction, paywall: PaywallController) {
    when (action) {
        ProblemAction.TRY_AGAIN, ProblemAction.CHECK_AGAIN ->
            paywall.purchases.retry()
        // The dialog does not call onDismiss for Restore, so this dismissProblem call is what
        // clears the problem before the restore starts.
        ProblemAction.RESTORE -> {
            paywall.purchases.dismissProblem()
            paywall.purchases.restorePurchases()
        }
        // The callback is read again here, so the tap does nothing if it became null after
        // actionsFor ran.
        ProblemAction.USE_DIFFERENT_ACCOUNT -> paywall.onUseDifferentAccount?.invoke()
        // The address is read again at tap time; with no address the tap does nothing.
        ProblemAction.CONTACT_SUPPORT -> paywall.supportEmail?.let {
            BrowserLauncher.openUrl("mailto:$it")
        }
    }
}

/** The support address, or null when it is blank. */
@Composable
fun supportEmailOrNull(): String? =
    AppLocals.legalLinks.current.supportEmail.takeIf { it.isNotBlank() }

/** The notice shown for a subscription-management outcome, or null when there is none. */
fun outcomeMessage(outcome: ManageOutcome?, resolver: StringResolver): String? =
    when (outcome) {
        is ManageOutcome.Granted ->
            // Only an end that is still in the future is shown.
            outcome.untilEpochMs
                ?.takeIf { it > Clock.System.now().toEpochMilliseconds() }
                ?.let { formatDateTime(Instant.fromEpochMilliseconds(it), resolver) }
                ?.let { resolver.resolve(UiString.MANAGE_SUBSCRIPTION_GRANTED, it) }
                ?: resolver.resolve(UiString.MANAGE_SUBSCRIPTION_GRANTED_NO_END)
        ManageOutcome.ManagedElsewhere ->
            resolver.resolve(UiString.MANAGE_SUBSCRIPTION_ELSEWHERE)
        // A failed management attempt reuses the text for a failed purchase link.
        ManageOutcome.Failed ->
            resolver.resolve(UiString.PURCHASE_LINK_FAILED)
        ManageOutcome.Unreadable ->
            resolver.resolve(UiString.MANAGE_SUBSCRIPTION_UNREADABLE)
        // An opened management page needs no notice, and a null outcome has none, so both return
        // null.
        ManageOutcome.Opened, null -> null
    }

/**
 * Follow-up actions for a subscription-management outcome: a retry when the
 * subscription was unreadable, and a support link when an address is set.
 * Nothing is shown for other outcomes.
 */
@Composable
fun ManageOutcomeActions(
    outcome: ManageOutcome?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is composed for Opened, Failed or null; Failed still gets a message from
    // outcomeMessage, just no action row.
    if (
        outcome !is ManageOutcome.ManagedElsewhere &&
        outcome !is ManageOutcome.Granted &&
        outcome !is ManageOutcome.Unreadable
    ) return
    val resolver = AppLocals.strings.current
    FlowRow(modifier = modifier) {
        // Retry appears only for an unreadable subscription, while the support button below can
        // appear for all three outcomes that pass the check above.
        if (outcome is ManageOutcome.Unreadable) {
            TextButton(
                onClick = onRetry,
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.manage_subscription.retry"),
            ) { Text(resolver.resolve(UiString.RETRY)) }
        }
        // A blank or empty address hides the support button, because supportEmailOrNull turns it
        // into null.
        supportEmailOrNull()?.let { email ->
            TextButton(
                onClick = { BrowserLauncher.openUrl("mailto:$email") },
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.manage_subscription.support"),
            ) { Text(resolver.resolve(UiString.CONTACT_SUPPORT)) }
        }
    }
}

/**
 * The problem as a dialog. When any action exists the last one leads and
 * dismissal is Close; with no action the dialog offers only OK.
 */
@Composable
fun PurchaseProblemDialog(
    problem: PurchaseDetails,
    host: PaywallController,
    onDismiss: () -> Unit = host.purchases::dismissProblem,
) {
    val resolver = AppLocals.strings.current
    // The list is recomputed on each composition, so the buttons reflect the controller's current
    // reload, address and account-switch state.
    val actions = actionsFor(problem, host)
    glassAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("engine.upgrade.paywall.problem"),
        title = { Text(resolver.resolve(titleKeyFor(problem.issue))) },
        text = {
            Text(
                problem.message,
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .testTag("engine.upgrade.paywall.notice"),
                style = MaterialTheme.typography.bodyLarge,
            )
        },
        confirmButton = {
            if (actions.isEmpty()) {
                // With no action, OK takes the recover test tag and only dismisses.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("engine.upgrade.paywall.recover"),
                ) { Text(resolver.resolve(UiString.OK)) }
            }
            actions.forEachIndexed { index, action ->
                val recovery = index == actions.lastIndex
                // Example: with [CONTACT_SUPPORT, CHECK_AGAIN], support closes the dialog and then
                // opens mail, while check again calls retry with the dialog still open and carries
                // the recover tag.
                TextButton(
                    onClick = {
                        // Try again and restore keep the dialog; every other action dismisses it first.
                        if (action != ProblemAction.TRY_AGAIN && action != ProblemAction.RESTORE) {
                            onDismiss()
                        }
                        performAction(action, host)
                    },
                    // One live control owns the shared test id.
                    modifier = if (recovery) Modifier.testTag("engine.upgrade.paywall.recover")
                    else Modifier,
                ) {
                    Text(
                        resolver.resolve(action.labelKey),
                        fontWeight = if (recovery) FontWeight.SemiBold else null,
                    )
                }
            }
        },
        dismissButton = if (actions.isNotEmpty()) {
            { TextButton(onClick = onDismiss) { Text(resolver.resolve(UiString.CLOSE)) } }
        } else null,
    )
}

/**
 * The problem shown inline: a title, the message, the last action as a
 * full-width primary button and the others as text buttons below it.
 */
@Composable
fun PurchaseProblemPanel(problem: PurchaseDetails, host: PaywallController) {
    val resolver = AppLocals.strings.current
    val dimens = AppLocals.dimens.current
    // The panel uses the same action list as the dialog but has no close button; with no action it
    // shows only the title and the message.
    val actions = actionsFor(problem, host)
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.upgrade.paywall.problem"),
    ) {
        Text(
            resolver.resolve(titleKeyFor(problem.issue)),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            problem.message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("engine.upgrade.paywall.notice"),
        )
        // The last action becomes the full-width primary button, the only control in the panel
        // with the recover test tag; an empty list leaves it out.
        actions.lastOrNull()?.let { primary ->
            Button(
                onClick = { performAction(primary, host) },
                colors = ButtonStyles.primaryColors(),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = minButtonHeight)
                    .hoverHandCursor()
                    .testTag("engine.upgrade.paywall.recover"),
            ) { Text(resolver.resolve(primary.labelKey)) }
        }
        // The remaining actions keep their list order below the primary button; the panel never
        // dismisses on its own, so only Restore clears the problem, inside performAction.
        actions.dropLast(1).forEach { action ->
            TextButton(
                onClick = { performAction(action, host) },
                modifier = Modifier.hoverHandCursor(),
            ) { Text(resolver.resolve(action.labelKey)) }
        }
    }
}

/** Minimum height of the panel's primary recovery button. */
private val minButtonHeight = 56.dp
