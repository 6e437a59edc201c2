/*
 * Compose screens for a required upgrade and for the hard-gate paywall. UpgradeRequiredScreen only
 * shows resolved strings and the minimum version. UpgradeRequiredPaywallScreen wraps PaywallHost,
 * which refreshes its flow, collects the flow's state and hands PurchaseScreen a footer slot. That
 * slot shows PaywallLegalFooter once a plan is selected, then caller content, which is
 * AccountActions here. renewalFooterText builds the disclosure line and adds a cancellation clause
 * only for the renewal key.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.ScreenState.UpgradeState
import com.bravitro.engine.client.billing.founding.FoundingStatusProvider
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseComponent
import com.bravitro.engine.client.billing.purchase.PurchaseFactory
import com.bravitro.engine.client.billing.purchase.PurchaseStore
import com.bravitro.engine.client.billing.purchase.PurchaseStoreType
import com.bravitro.engine.client.billing.purchase.findSelection
import com.bravitro.engine.client.billing.purchase.settingsLabels
import com.bravitro.engine.client.platform.BrowserLauncher
import com.bravitro.engine.client.platform.PlatformSetup
import com.bravitro.engine.client.screens.settings.SettingsSections
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * With no provider above, reads return null. Being static, a new provided value recomposes the
 * whole subtree under the provider rather than only the readers.
 */
val LocalPurchaseFlow = staticCompositionLocalOf<PurchaseFactory?> { null }

/** Full-screen notice that an update is required, showing the minimum supported version. */
@Composable
fun UpgradeRequiredScreen(state: UpgradeState) {
    // Each Text reads `current` from this local, so the strings follow whatever resolver is
    // provided above this screen.
    val localStrings = AppLocals.localStrings
    Box(
        modifier = Modifier
            .testTag("engine.upgrade-required")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = Modifier.padding(horizontal = 32.dp),
        ) {
            Text(
                text = localStrings.current.resolve(UiString.UPDATE_REQUIRED_TITLE),
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = localStrings.current.resolve(UiString.UPDATE_REQUIRED_BODY),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(4.dp))
            // The minimum version is passed as a format argument to the resolver, not
            // concatenated, so translations control where it appears.
            Text(
                text = localStrings.current.resolve(
                    UiString.UPDATE_REQUIRED_MIN_VERSION,
                    state.minVersion,
                ),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("engine.upgrade-required.min_version_label"),
            )
        }
    }
}

/** The shared paywall host: refreshes [flow] on entry and renders the purchase screen. Under the
 * plan selection it places the legal footer (once a selection exists) followed by [extraFooter].
 * [onContinue] defaults to [onDismiss].
 */
@Composable
fun PaywallHost(
    flow: PaywallViewModel,
    reason: String?,
    onDismiss: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onContinue: (() -> Unit)? = onDismiss,
    extraFooter: @Composable ColumnScope.() -> Unit = {},
    onSignOut: (() -> Unit)? = null,
) {
    PlatformSetup()
    // Keyed on the flow instance, refresh runs once when the host enters composition and again
    // only if a different flow is passed. Ordinary recompositions do not re-run it.
    LaunchedEffect(flow) { flow.refresh() }
    // Each new state emission recomposes the host, which re-evaluates the footer lambda's
    // selection check below.
    val state by flow.state.collectAsState()
    val foundingStatus = FoundingStatusProvider.status()

    // Arguments are positional, so their order must match PurchaseScreen's parameter list. The
    // footer lambda is the seventh argument, between modifier and the purchasing flag.
    PurchaseScreen(
        state,
        flow,
        flow.isRenewal(),
        reason,
        onContinue,
        modifier,
        {
            // The legal disclosure stays hidden until the state holds a selection. extraFooter is
            // outside this check and is always rendered.
            if (state.findSelection() != null) {
                // Only the renewal key gets a cancellation clause appended in renewalFooterText.
                // The auto-renew disclosure key is shown exactly as resolved.
                val key = if (flow.isRenewal()) {
                    UiString.WRITER_PAYWALL_RENEWAL
                } else {
                    UiString.PAYWALL_AUTO_RENEW_DISCLOSURE
                }
                PaywallLegalFooter(key, flow.purchaseType)
            }
            extraFooter()
        },
        flow.isPurchasing(),
        onSignOut,
        foundingStatus,
    )
}

/**
 * Remembers a purchase flow created from [purchases]; it is recreated when the factory or the
 * current string resolver changes.
 */
@Composable
internal fun rememberPurchaseFlow(purchases: PurchaseFactory): PaywallViewModel {
    // The scope is tied to this call's place in composition, so work the flow launches in it is
    // cancelled when the caller leaves composition.
    val scope = rememberCoroutineScope()
    val strings = AppLocals.localStrings.current
    // A new factory or resolver discards the old flow and its state and creates a fresh one. The
    // scope is not a key because it stays the same across recompositions.
    return remember(purchases, strings) { purchases.create(scope, strings) }
}

/** Hard-gate paywall: hosts the [component]'s purchase flow with the account actions
 * (settings, sign-out, account deletion) underneath.
 */
@Composable
fun UpgradeRequiredPaywallScreen(
    component: PurchaseComponent,
    reason: String?,
    onDismiss: (() -> Unit)?,
    onContinue: () -> Unit,
    onSignOut: () -> Unit,
    onOpenSettings: (() -> Unit)?,
    accountDeletion: AccountDeletionState? = null,
) {
    // The safe-drawing insets keep the paywall and buttons clear of system bars and cutouts.
    // weight(1f) on the host gives the purchase screen all height the column leaves.
    Column(
        modifier = Modifier
            .testTag("engine.upgrade_required.paywall")
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // onSignOut reaches PurchaseScreen directly and also the footer's sign-out button, so both
        // paths invoke the same callback.
        PaywallHost(
            flow = component.flow,
            reason = reason,
            onDismiss = onDismiss,
            modifier = Modifier.weight(1f),
            onContinue = onContinue,
            extraFooter = {
                AccountActions(
                    onOpenSettings = onOpenSettings,
                    onSignOut = onSignOut,
                    accountDeletion = accountDeletion,
                )
            },
            onSignOut = onSignOut,
        )
    }
}

/** Secondary account actions under the purchase footer: settings (when [onOpenSettings] is
 * non-null), sign-out, and account deletion (when [accountDeletion] is non-null). */
@Composable
private fun AccountActions(
    onOpenSettings: (() -> Unit)?,
    onSignOut: () -> Unit,
    accountDeletion: AccountDeletionState?,
) {
    // FlowRow wraps the buttons onto further centered lines when they do not fit in one row.
    FlowRow(
        horizontalArrangement = Arrangement.Center,
        modifier = Modifier.padding(bottom = 12.dp),
    ) {
        // The settings button is omitted entirely when no callback is given. Sign-out below is
        // always shown because its callback is non-null.
        onOpenSettings?.let {
            TextButton(
                onClick = it,
                modifier = Modifier.testTag("engine.upgrade.settings"),
            ) {
                SettingsButtonLabel()
            }
        }
        TextButton(
            onClick = onSignOut,
            modifier = Modifier.testTag("engine.upgrade_required.signout"),
        ) {
            SignOutButtonLabel()
        }
        // The deletion section renders only when a state object is supplied. Its label, delete
        // callback and dialog state are passed positionally.
        accountDeletion?.let {
            SettingsSections.AccountDeletion(
                it.label,
                it.onDelete,
                it.dialogState,
            )
        }
    }
}

/** The renewal disclosure plus the privacy/terms links; only links that are set are shown,
 * and the link row is omitted when neither is set. */
@Composable
internal fun PaywallLegalFooter(renewalKey: UiString, surface: PurchaseStoreType) {
    val legalLinks = AppLocals.localLegalLinks.current
    val strings = AppLocals.localStrings.current
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .testTag("engine.upgrade.paywall.legal"),
    ) {
        Text(
            text = renewalFooterText(strings, renewalKey, surface),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // isNotBlank treats whitespace-only URLs as unset, matching the check in links. If both
        // are unset, no link row is emitted.
        if (legalLinks.privacyUrl.isNotBlank() || legalLinks.termsUrl.isNotBlank()) {
            FlowRow(
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Blank URLs become null and are dropped, keeping privacy before terms. For
                // example, an empty privacy URL with a set terms URL yields a single terms button.
                // Each pair is destructured as label key, then URL.
                listOfNotNull(
                    links(legalLinks.privacyUrl, UiString.PRIVACY_POLICY),
                    links(legalLinks.termsUrl, UiString.TERMS_OF_USE),
                ).forEach { (labelKey, url) ->
                    val label = strings.resolve(labelKey)
                    TextButton(
                        onClick = { BrowserLauncher.open(url) },
                        modifier = Modifier.semantics(mergeDescendants = true) {
                            // Merging descendants with this description makes accessibility
                            // services announce the button once, using the resolved label.
                            contentDescription = label
                        },
                    ) {
                        Text(
                            text = label,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/** Renewal copy plus the cancellation clause: the settings path for web checkout, the store
 * otherwise. Other keys are returned unchanged. No space is inserted after text ending in '。'. */
fun renewalFooterText(
    strings: StringResolver,
    renewalKey: UiString,
    surface: PurchaseStoreType,
): String {
    // The base is resolved first because it is the whole result for any key other than the renewal
    // key.
    val base = strings.resolve(renewalKey)
    if (renewalKey != UiString.WRITER_PAYWALL_RENEWAL) {
        return base
    }
    // Web checkout points users to settings, with settingsLabels spread as format arguments. Every
    // other store uses the in-store cancellation text.
    val clause = if (surface.store == PurchaseStore.WEB_CHECKOUT) {
        strings.resolve(
            UiString.WRITER_PAYWALL_CANCEL_IN_SETTINGS,
            *settingsLabels(strings),
        )
    } else {
        strings.resolve(UiString.WRITER_PAYWALL_CANCEL_IN_STORE)
    }
    // A base ending in the ideographic full stop is joined directly, so "A。" and "B" give "A。B".
    // Any other ending gets one space, so "A." and "B" give "A. B".
    return if (base.endsWith('。')) base + clause else "$base $clause"
}

/**
 * The pair is label key first so callers can destructure it. Returning null for a blank URL lets
 * listOfNotNull filter that link out.
 */
private fun links(url: String, labelKey: UiString): Pair<UiString, String>? =
    (labelKey to url).takeIf { url.isNotBlank() }
