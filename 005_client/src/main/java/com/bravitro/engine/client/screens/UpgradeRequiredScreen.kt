/*
 * Builds the Compose screens for the state where the app must be upgraded: a centred text notice,
 * and a paywall takeover that wraps a shared paywall host with account actions.
 * UpgradeRequiredPaywallScreen places PaywallHost in a weighted column slot and gives it an
 * AccountActions footer. PaywallHost reloads its view model, collects its state, and passes a
 * request, a controller and a footer lambda to renderPurchaseScreen. The text and legal footer
 * read the string resolver and legal links from composition locals, so those must be provided
 * above these composables. rememberPurchaseFlow builds the view model that PaywallHost expects and
 * ties it to the composition's coroutine scope.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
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

import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.founding.rememberFoundingStatus
import com.bravitro.engine.client.billing.purchase.PaywallComponent
import com.bravitro.engine.client.billing.purchase.PaywallPurchaseController
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.billing.purchase.selection
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.platform.PaywallPlatformEffect
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.screens.settings.ScreenHost as SettingsScreenHost

/**
 * Full-screen notice shown when the installed build is below the minimum
 * supported version: title, body and the required minimum version.
 *
 * All visible text routes through the resolver with [UiText] ids.
 */
@Composable
fun UpgradeRequiredScreen(state: EngineState.UpgradeRequired) {
    // The Box fills the screen and centres the Column, so the text block stays in the middle at
    // any screen size; the tag lets UI tests find the screen.
    Box(
        modifier = Modifier
            .testTag("engine.upgrade-required")
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The resolver is read once here and used for all three texts, so every label follows
            // whichever resolver the host provides.
            val resolver = LocalStringResolver.current
            Text(
                text = resolver.resolve(UiText.UPDATE_REQUIRED_TITLE),
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = resolver.resolve(UiText.UPDATE_REQUIRED_BODY),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(4.dp))
            // The minimum version is passed to the resolver as an argument alongside the id, so
            // the label carries the version from the state rather than fixed text.
            val minVersionLabel = resolver.resolve(
                UiText.UPDATE_REQUIRED_MIN_VERSION,
                state.minVersion,
            )
            // This label has its own test tag so tests can check the version text on its own.
            Text(
                text = minVersionLabel,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.testTag("engine.upgrade-required.min_version_label"),
            )
        }
    }
}

/**
 * CompositionLocal carrying the host-supplied [PurchaseFlowFactory].
 * Defaults to `null` when no host provides one.
 */
val LocalPurchaseManager = staticCompositionLocalOf<PurchaseFlowFactory?> { null }

/**
 * Renders the paywall ([renderPurchaseScreen]) for [flow]. The flow is reloaded once per
 * flow instance; the legal footer is shown once the purchase state resolves,
 * followed by [extraFooter]. [onContinue] defaults to [onDismiss].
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
    PaywallPlatformEffect()
    // The effect is keyed on flow, so reload runs when the host enters composition and again only
    // when a different flow instance is passed; ordinary recompositions do not reload.
    LaunchedEffect(flow) { flow.reload() }
    // Each new value on flow.state recomposes the host, which rebuilds the request and re-checks
    // whether the legal footer should show.
    val purchaseState by flow.state.collectAsState()
    val isRenewal = flow.isRenewal()
    val foundingStatus = rememberFoundingStatus()
    // The controller is keyed on flow like the reload effect, so it survives recompositions and is
    // replaced only together with a new flow.
    val controller = remember(flow) { PaywallPurchaseController(flow) }
    // Arguments are positional up to the footer lambda: request, controller, renewal flag, reason,
    // continue callback, modifier, then the footer content.
    renderPurchaseScreen(
        purchaseState.toRequest(),
        controller,
        isRenewal,
        reason,
        onContinue,
        modifier,
        {
            // The legal footer appears only once the state has a selection; before that only
            // extraFooter renders, and extraFooter runs in both cases.
            if (purchaseState.selection != null) {
                // A renewal flow shows the renewal text; any other flow shows the auto-renew
                // disclosure.
                val renewalKey = if (flow.isRenewal()) {
                    UiText.WRITER_PAYWALL_RENEWAL
                } else {
                    UiText.PAYWALL_AUTO_RENEW_DISCLOSURE
                }
                PaywallLegalFooter(renewalKey = renewalKey)
            }
            extraFooter()
        },
        onSignOut = onSignOut,
        founding = foundingStatus,
    )
}

/**
 * Creates a [PaywallViewModel] from [purchases] on a composition-scoped coroutine
 * scope, kept across recompositions while the factory and resolver stay the same.
 */
@Composable
fun rememberPurchaseFlow(purchases: PurchaseFlowFactory): PaywallViewModel {
    // The scope is cancelled when this composable leaves composition, so work the flow launches on
    // it stops then.
    val scope = rememberCoroutineScope()
    val resolver = LocalStringResolver.current
    // Keying on both factory and resolver means a new resolver instance produces a fresh view
    // model; the scope is stable across recompositions and needs no key.
    return remember(purchases, resolver) { purchases.createFlow(scope, resolver) }
}

/**
 * Paywall takeover for the upgrade-required state. Hosts [PaywallHost] for the
 * component's flow and adds the account actions (settings, sign-out, deletion)
 * as its footer.
 */
@Composable
fun UpgradeRequiredPaywallScreen(
    component: PaywallComponent,
    reason: String?,
    onDismiss: (() -> Unit)?,
    onContinue: () -> Unit,
    onSignOut: () -> Unit,
    onOpenSettings: (() -> Unit)?,
    /** Account-deletion action shown beside sign-out; `null` ⇒ no deletion affordance. */
    accountDeletion: PaywallAccountDeletion? = null,
) {
    // Safe-drawing insets keep the paywall and its footer clear of system bars and display
    // cutouts.
    Column(
        modifier = Modifier
            .testTag("engine.upgrade_required.paywall")
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // With weight(1f) the host takes all the column height left after the insets, since it is
        // the only child.
        PaywallHost(
            flow = component.model,
            reason = reason,
            onDismiss = onDismiss,
            modifier = Modifier.weight(1f),
            onContinue = onContinue,
            extraFooter = {
                AccountActions(onOpenSettings, onSignOut, accountDeletion)
            },
            onSignOut = onSignOut,
        )
    }
}

/** Account exits: optional settings, "Use different account" and optional deletion. */
@Composable
private fun AccountActions(
    onOpenSettings: (() -> Unit)?,
    onSignOut: () -> Unit,
    accountDeletion: PaywallAccountDeletion?,
) {
    // FlowRow wraps the buttons onto further centred lines when they do not fit in one row.
    FlowRow(
        modifier = Modifier.padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        // The settings button appears only when a callback is given; the sign-out button below is
        // always shown.
        if (onOpenSettings != null) {
            TextButton(
                onClick = onOpenSettings,
                modifier = Modifier.testTag("engine.upgrade.settings"),
            ) {
                UpgradeRequiredScreenComposables.accountSettingsLabel(this)
            }
        }
        TextButton(
            onClick = onSignOut,
            modifier = Modifier.testTag("engine.upgrade_required.signout"),
        ) {
            UpgradeRequiredScreenComposables.useDifferentAccountLabel(this)
        }
        // Same deletion entry point as the settings screen.
        if (accountDeletion != null) {
            // The deletion state and callback are forwarded as they are; a null accountDeletion
            // leaves no deletion control in the row.
            SettingsScreenHost.showDeletion(
                isDeleting = accountDeletion.deleting,
                error = accountDeletion.error,
                onDelete = accountDeletion.onDelete,
            )
        }
    }
}

/**
 * Paywall legal footer: the renewal disclosure for [renewalKey], followed by
 * tappable Privacy Policy / Terms of Use links for whichever URLs are set.
 * The row is omitted when both URLs are blank.
 */
@Composable
fun PaywallLegalFooter(renewalKey: UiText) {
    // Both locals are read at the top of the composable, so the footer needs a host that supplies
    // legal links and a resolver.
    val links = LocalLegalLinks.current
    val resolver = LocalStringResolver.current
    Column(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .testTag("engine.upgrade.paywall.legal"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = resolver.resolve(renewalKey),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Both URLs are tested before the row is built, so an empty row is never added when
        // neither link is set.
        if (links.privacyUrl.isNotBlank() || links.termsUrl.isNotBlank()) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                // takeIf drops each pair whose URL is blank, and listOfNotNull removes the nulls.
                // For example, with a privacy URL set and a blank terms URL, one Privacy Policy
                // button is shown. Privacy always comes before terms.
                listOfNotNull(
                    (UiText.PRIVACY_POLICY to links.privacyUrl).takeIf { links.privacyUrl.isNotBlank() },
                    (UiText.TERMS_OF_USE to links.termsUrl).takeIf { links.termsUrl.isNotBlank() },
                ).forEach { (key, url) ->
                    val linkLabel = resolver.resolve(key)
                    TextButton(
                        onClick = { openExternal(url) },
                        modifier = Modifier.semantics(mergeDescendants = true) {
                            contentDescription = linkLabel
                        },
                    ) {
                        Text(
                            text = linkLabel,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
