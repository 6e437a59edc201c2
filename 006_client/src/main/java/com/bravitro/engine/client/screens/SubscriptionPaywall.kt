/*
 * Draws the subscription paywall and usage screens from a PurchaseRequest and a
 * PurchaseController. renderPurchaseScreen checks the request and its selection in a fixed order
 * and picks one view: the loading skeleton, the usage and top-up screen, the pending, confirmed or
 * progress content, or the plan list built by PlanScreen. PlanScreen puts the plan cards in a
 * scrolling body and keeps the consent row, checkout disclosure and buy button in a column pinned
 * below it. Clicking a plan card goes back through the controller, and the buy button reads the
 * controller's consent flow and status. The plan screen and the usage screen both read the same
 * controller consent flow, so a toggle in the consent row updates whichever screen is shown.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags as TestTags
import com.bravitro.engine.client.billing.founding.FoundingStatusProvider
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.Offer
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.findLabel
import com.bravitro.engine.client.billing.purchase.findSelection
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor as handHandCursor
import com.bravitro.engine.client.screens.daily.DailyClaimCard
import com.bravitro.engine.client.screens.daily.LocalFallbackCallback
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import androidx.compose.foundation.rememberScrollState
import com.bravitro.engine.client.theme.AppDimens
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.billing.BillingPeriodFormatter
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.billing.purchase.PurchaseStore
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Spacing
import androidx.compose.foundation.layout.Box
import com.bravitro.engine.client.billing.purchase.PurchaseRecoveryAction
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.bravitro.engine.client.billing.purchase.ManageOutcome
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.designsystem.atoms.UsageBar
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor as pointerCursor
import com.bravitro.engine.client.screens.state.formatResetTime
import com.bravitro.engine.shared.subscription.CreditCalculator
import kotlin.time.Instant
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.graphicsLayer
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.LocalReduceMotion as ReducedMotionLocals
import com.bravitro.engine.client.theme.maxContentWidth
import kotlinx.coroutines.delay
import com.bravitro.engine.client.billing.formatBillingPeriod

/**
 * Plan picker and checkout screen. It is shown when the request resolves to an Offer. Cards,
 * restore and the buy button are enabled only while the request is idle. The highlighted plan is
 * the one the request names, else the offer's preselected one, and it is null when neither
 * productId is in offer.plans.
 */
@Composable
private fun PlanScreen(
    state: PurchaseRequest,
    offer: Offer,
    actions: PurchaseController,
    writer: Boolean,
    writerCopy: Boolean,
    reason: String?,
    footer: @Composable ColumnScope.() -> Unit,
    founding: FoundingStatusResponse?,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current
    // Only Builder and Selected count as idle. Every other request, such as Launching, Pending or
    // Verifying, disables the plan cards, restore and the buy button, so the selection can't
    // change while a purchase is running.
    val idle = state is PurchaseRequest.Builder || state is PurchaseRequest.Selected
    // Plan named by the current request, else the offer's preselected one.
    val selected = offer.findPlan(state.findLabel()) ?: offer.findPlan(offer.selectedProductId())
    // The outer column caps the width at 720 dp and fills the screen height. Its two child columns
    // share that height: the scrolling body takes what is left over and the action column stays at
    // the bottom.
    Column(
        modifier = Modifier.testTag("engine.upgrade.paywall").widthIn(max = strokeWidth(720)).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Remembered across recompositions and starting at offset 0, so a recomposition caused by
        // a new request does not jump the list back to the top.
        val scroll = remember { ScrollState(0) }
        // weight(1f) gives this column only the height left after the bottom action column is
        // measured. A long plan list therefore scrolls here and never pushes the buy button off
        // screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scroll)
                .padding(horizontal = dimens.pagePadding(), vertical = dimens.pagePadding()),
            verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With writerCopy the title depends on the store in actions.content. For example,
            // BROWSER resolves WRITER_PAYWALL_TITLE_WEB and GOOGLE_PLAY resolves
            // WRITER_PAYWALL_TITLE. Otherwise every store shows the generic PAYWALL_TITLE.
            Text(
                text = strings.resolve(if (writerCopy) paywallTitleKey(actions.content) else UiString.PAYWALL_TITLE),
                modifier = Modifier.testTag("engine.upgrade.paywall.title"),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // A reason from the caller replaces the generic subtitle. Only a null reason falls
            // back to PAYWALL_SUBTITLE.
            Text(
                text = reason ?: strings.resolve(UiString.PAYWALL_SUBTITLE),
                modifier = Modifier.testTag("engine.upgrade.paywall.reason"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // The daily claim card needs two things: a fallback callback provided through the
            // composition local, and a dailyClaim on the offer. If either is missing, nothing is
            // composed.
            LocalFallbackCallback.current?.let { local ->
                offer.dailyClaim?.let { DailyClaimCard(it, local) }
            }
            // selectableGroup marks the cards as one radio group for accessibility services, which
            // matches the RadioButton role each card declares.
            Column(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing()),
                horizontalAlignment = Alignment.Start,
            ) {
                for (plan in offer.plans) {
                    // A card is marked selected when its productId equals the resolved plan's
                    // productId. When no plan resolves, selected?.productId is null and no card is
                    // marked. A click routes through selectPlan with this card's plan.
                    PaywallPlanCard(
                        plan = plan,
                        writer = writer,
                        selected = plan.productId == selected?.productId,
                        enabled = idle,
                        onSelect = { selectPlan(actions, plan) },
                        modifier = Modifier.fillMaxWidth().testTag(TestTags.paywallPlanKey(plan.productId)),
                    )
                }
            }
            // The founding status gets the resolved plan's underlying plan, or null when nothing
            // resolved.
            FoundingStatusProvider.status(founding, selected?.plan)
            // Restore shares the idle gate with the cards. The hand cursor is shown only while the
            // button is enabled.
            TextButton(
                onClick = actions::restore,
                modifier = Modifier
                    .heightIn(min = strokeWidth(48))
                    .handHandCursor(idle)
                    .testTag("engine.upgrade.paywall.restore"),
                enabled = idle,
            ) { RestorePurchasesLabel(strings) }
            // Writer copy shows a usage note under restore. Other paywalls get a spacer in the
            // same place, so the spacing of the footer stays the same.
            if (writerCopy) {
                Text(
                    text = strings.resolve(UiString.WRITER_PAYWALL_USAGE),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            } else {
                paywallSpacer()
            }
            // The refund disclosure appears only on writer paywalls here. The store it describes
            // is the one in the controller's content.
            if (writer) RefundPolicyLine(actions.content.store)
            footer()
        }
        // This column sits outside the scroll container, so consent, the checkout provider line,
        // the buy button and the status always stay visible.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.pagePadding(), vertical = dimens.itemSpacing()),
            verticalArrangement = Arrangement.spacedBy(dimens.rowSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The consent comes from the controller's state flow. A null value means this channel
            // asks for no withdrawal consent, so no row is drawn.
            val consent by actions.state.collectAsState()
            consent?.let {
                // The consent row is disabled with the same idle gate as the cards, so consent
                // can't change mid-purchase.
                WithdrawalConsentRow(it, actions, idle)
            }
            CheckoutProviderLine(actions.content)
            // These three requests put a busy indicator inside the buy button. The button itself
            // is already disabled for them because they are not idle.
            val showsStatus = state is PurchaseRequest.Launching || state is PurchaseRequest.Pending || state is PurchaseRequest.Verifying
            // Example: a Selected request with a resolved plan and consent present but not given
            // gives false. The same request with a null consent gives true, because the missing
            // consent falls back to true.
            val ctaEnabled = idle && selected != null && (consent?.given ?: true)
            Button(
                onClick = actions::buy,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = strokeWidth(56))
                    .handHandCursor(ctaEnabled)
                    .testTag("engine.upgrade.paywall.cta"),
                enabled = ctaEnabled,
                colors = AccentControls.button(),
            ) { PlanCtaLabel(showsStatus, state, strings, selected) }
            // The controller's current status drives the notice and the reopen-checkout controls
            // under the buy button.
            StatusLine(actions.status, actions)
        }
    }
}

/**
 * Secondary-colour, centred body text. The usage screen and the confirmed content use it for
 * reasons, notices and status lines.
 */
@Composable
private fun Message(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

// Scrolling column, centred both ways, with the content placed above the footer.
@Composable
private fun Centered(
    footer: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {

    // The explicit AppDimens type here is the same value other functions read untyped from
    // LocalSpacing.
    val dimens: AppDimens = LocalSpacing.current

    // spacedBy with CenterVertically keeps the gap between items and centres the whole group when
    // it is shorter than the screen. When it is taller, the column scrolls instead. The content
    // and the footer share one spaced column.
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.spacing(),Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .widthIn(max = strokeWidth(720))
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.horizontalPadding())
    ) {
        content()
        footer()
    }
}

/**
 * Checklist of paywall features. Each entry comes from BillingPeriodFormatter.features() and is
 * shown as a check icon followed by its resolved text.
 */
@Composable
private fun PaywallFeatureList() {
    val dimens = LocalSpacing.current
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        BillingPeriodFormatter.features().forEach { feature ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon has a null content description, so accessibility services read only the
                // feature text next to it.
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.testTag("engine.upgrade.paywall.feature.icon"),
                    tint = MaterialTheme.colorScheme.primary,
                )
                val resolver = LocalStringResolver.current
                Text(
                    text = resolver.resolve(feature),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}

/**
 * Radio-style plan card. The whole card is the click target, and the container colour, the border
 * and the radio all follow the selected flag. The subtitle it builds also goes into the
 * accessibility label for the radio.
 */
@Composable
private fun PaywallPlanCard(
    plan: PricedPlan,
    writer: Boolean,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = LocalSpacing.current
    val resolver = LocalStringResolver.current
    // The container colour animates with a spring between primaryContainer and surfaceContainerLow
    // each time the selection changes, so it does not switch abruptly.
    val containerColor by animateColorAsState(
        targetValue = if (selected) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceContainerLow
        },
        animationSpec = spring(),
    )
    // The subtitle is chosen in this order: credits, then writer copy, then billing period. For
    // example, a plan with 300 credits shows the credits plural for 300 even on a writer paywall.
    // A plan with 0 credits on a non-writer paywall shows its formatted billing period.
    val subtitle = when {
        plan.plan.credits > 0L -> resolver.plural(
            UiString.PLAN_CREDITS_PER_MONTH,
            plan.plan.credits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
        )
        writer -> resolver.resolve(UiString.PLAN_WRITER_SUBTITLE)
        else -> BillingPeriodFormatter.format(plan.plan.period, resolver)
    }
    // selectable with Role.RadioButton makes the whole card one click target that calls onSelect.
    // When enabled is false, neither the card nor its hand cursor reacts.
    OutlinedCard(
        modifier = modifier
            .hoverHandCursor(enabled)
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onSelect,
            ),
        shape = MaterialTheme.shapes.largeIncreased,
        colors = CardDefaults.outlinedCardColors(containerColor = containerColor),
        border = BorderStroke(
            width = if (selected) strokeWidth(2) else strokeWidth(1),
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
        ),
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = dimens.subscriptionPlanHorizontalPadding,
                    vertical = dimens.subscriptionPlanVerticalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(dimens.subscriptionPlanContent),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The radio's subtree receives the current LocalRuleProviders plus an
            // OnClickA11yRuleProvider. Its label resolves ACTIONS_SELECT_PLAN with the plan name
            // and the subtitle chosen above.
            CompositionLocalProvider(
                LocalRuleProviders provides LocalRuleProviders.current.withOnClick(
                    com.bravitro.engine.client.designsystem.harmonization.OnClickA11yRuleProvider(
                        label = resolver.resolve(UiString.ACTIONS_SELECT_PLAN, plan.plan.name, subtitle),
                    ),
                ),
            ) {
                // onClick is null because the card's selectable modifier already handles the
                // click. The radio only shows the state, so it does not add a second click target.
                RadioButton(
                    selected = selected,
                    onClick = null,
                    modifier = Modifier
                        .engineUpgradePaywallPlanTestTag(plan.plan)
                        .hoverHandCursor(enabled)
                        .harmonizedOnClick(plan),
                    enabled = enabled,
                )
            }
            // weight(1f) gives the name and subtitle all the width between the radio and the
            // price, so the price stays at the trailing edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimens.quarterSpacing),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = plan.plan.name,
                        style = MaterialTheme.typography.titleMediumEmphasized,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The best-value badge is shown only on plans without credits, even if
                    // recommended is set.
                    if (plan.plan.recommended && plan.plan.credits == 0L) {
                        PaywallBestValueBadge()
                    }
                }
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The price is limited to one line, so a long price never wraps under the name column.
            Text(
                text = plan.price,
                style = MaterialTheme.typography.titleLargeEmphasized,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
            )
        }
    }
}

/** An [OutlinedCard] border width in Dp, for the selection emphasis above. */
private fun strokeWidth(width: Int): Dp = width.dp

/**
 * Consent row whose whole width is the tap target, so tapping the label toggles consent as well.
 * The checkbox and the toggle both read consent.given, which keeps them in step.
 */
@Composable
private fun WithdrawalConsentRow(
    consent: WithdrawalConsent,
    actions: PurchaseController,
    enabled: Boolean,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current
    // The hover cursor is applied to the full-width modifier only while enabled, so the whole row
    // shows a hand cursor and can be tapped.
    val interactive = CursorModifiers.hoverHandCursor(Modifier.fillMaxWidth(), enabled)
    // Toggling flips consent to the opposite of the rendered state.
    val toggleable = interactive.toggleable(
        value = consent.given,
        enabled = enabled,
        role = Role.Checkbox,
        onValueChange = actions::consentToImmediateSupply,
    )
    // The test tag is appended after toggleable, so tests find the node that carries the toggle
    // semantics.
    val ann = Modifier.testTag("engine.purchase.withdrawal_consent")
    // The combined modifier goes through browserToggleState with the same tag as its semantic id,
    // the checked state and the Checkbox role. The Row uses whatever modifier comes back.
    val optOutCheckbox = browserToggleState(
        interactive = toggleable.then(ann),
        semanticId = "engine.purchase.withdrawal_consent",
        checked = consent.given,
        role = Role.Checkbox,
    )
    Row(
        modifier = optOutCheckbox,
        horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = consent.given,
            // The shared interactive Modifier owns click semantics; the Checkbox is decorative.
            onCheckedChange = null,
            enabled = enabled,
            colors = AccentControls.checkbox(),
        )
        // The consent text puts the app name from the consent object into the WITHDRAWAL_CONSENT
        // template.
        Text(
            text = strings.resolve(UiString.WITHDRAWAL_CONSENT, consent.appName),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The external-checkout-provider disclosure line naming the checkout provider (Stripe). Renders
 * nothing for native-store tiers.
 */
@Composable
private fun CheckoutProviderLine(surface: StorePurchaseType) {
    // Browser and desktop checkouts name the provider, each with its own wording; the native-store
    // tiers render nothing.
    val regulatoryLineKey: UiString? = when (surface) {
        StorePurchaseType.BROWSER -> UiString.PURCHASE_WEB_CHECKOUT_PROVIDER_TAB
        StorePurchaseType.DESKTOP_APP -> UiString.PURCHASE_WEB_CHECKOUT_PROVIDER
        StorePurchaseType.APP_STORE,
        StorePurchaseType.GOOGLE_PLAY,
        StorePurchaseType.MAC_APP_STORE,
        StorePurchaseType.MAC_APP_STORE_IAP,
        -> null
    }
    // Only a non-null key composes anything. For every native-store type the function returns
    // without composing.
    val regulatoryLineKeyForType = regulatoryLineKey
    if (regulatoryLineKeyForType != null) {
        val strings = LocalStringResolver.current
        // The template interpolates the checkout provider's name.
        val productName = strings.resolve(regulatoryLineKeyForType, "Stripe")
        Text(
            text = productName,
            modifier = Modifier.testTag("engine.purchase.checkout_provider"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Per-channel refund disclosure: the in-store notice for the App Store, and the support-email
 * refund line for Google Play and web checkout. Renders nothing when a channel that needs the
 * support email has none.
 */
@Composable
private fun RefundPolicyLine(route: PurchaseStore) {
    val strings = LocalStringResolver.current
    // A blank support email means no refund line for Google Play or web checkout.
    val supportEmail = LocalLegalLinks.current.supportEmail.ifBlank { null }
    // For any store, a null line reaches the elvis return, so the composable exits early and no
    // Text is composed.
    val line = when (route) {
        // The App Store line needs no support email.
        PurchaseStore.APP_STORE -> strings.resolve(UiString.REFUND_POLICY_APP_STORE)
        // With a support email set, Google Play and web checkout each put the address into their
        // own refund template. A blank email was already turned into null above and gives no line.
        PurchaseStore.GOOGLE_PLAY -> supportEmail?.let { strings.resolve(UiString.REFUND_POLICY_GOOGLE_PLAY, it) }
        PurchaseStore.WEB_CHECKOUT -> supportEmail?.let { strings.resolve(UiString.REFUND_POLICY_WEB_CHECKOUT, it) }
    } ?: return
    Text(
        text = line,
        modifier = Modifier.testTag("engine.purchase.refund_policy"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** The paywall title key for the given [StorePurchaseType]. */
fun paywallTitleKey(storeType: StorePurchaseType): UiString = when (storeType) {
    // The when has no else branch and covers every StorePurchaseType, so adding a store type
    // causes a compile error here until a title is picked for it. App Store and Google Play share
    // the base writer title.
    StorePurchaseType.APP_STORE,
    StorePurchaseType.GOOGLE_PLAY,
    -> UiString.WRITER_PAYWALL_TITLE
    StorePurchaseType.DESKTOP_APP -> UiString.WRITER_PAYWALL_TITLE_DESKTOP
    StorePurchaseType.BROWSER -> UiString.WRITER_PAYWALL_TITLE_WEB
    // Mac App Store (direct + IAP) shares the desktop wording.
    StorePurchaseType.MAC_APP_STORE,
    StorePurchaseType.MAC_APP_STORE_IAP,
    -> UiString.WRITER_PAYWALL_TITLE_DESKTOP
}

/**
 * The "waiting for payment" status copy keyed to the checkout [StorePurchaseType]: the tab wording
 * for browser checkout, else the in-place wording.
 */
private fun awaitingPaymentKey(storeType: StorePurchaseType): UiString = when (storeType) {
    // Every non-browser type, including DESKTOP_APP and both Mac App Store types, falls into else
    // and gets the in-place wording.
    StorePurchaseType.BROWSER -> UiString.CHECKOUT_AWAITING_PAYMENT_TAB
    else -> UiString.CHECKOUT_AWAITING_PAYMENT
}

/** Starts the purchase job in [scope]; used as a click handler. */
private fun launchPurchaseJob(scope: CoroutineScope, l1: PurchaseController, state: MutableState<*>) {
	scope.launch {
		purchaseJobBlock(l1, state)
	}
}

/**
 * Label content for a TextButton. usageScreen uses it for the continue button, which shows the
 * BACK string.
 */
@Composable
private fun backButtonLabel(e1: StringResolver, scope: RowScope) {
	Text(e1.resolve(UiString.BACK))
}

/** Used percent clamped to 0..100 and mapped to a 0..1 progress value. */
private fun usageFraction(o1: Usage): Float = (o1.usedPercent ?: 0).coerceIn(0, 100) / 100f

/**
 * Gives the usage bar its spoken description. USAGE_USED receives the raw used percent, or 0 when
 * it is null. It is not clamped like usageFraction, so a usedPercent of 130 is read as 130 while
 * the bar is drawn full.
 */
private fun setUsageDescription(e1: StringResolver, o1: Usage, receiver: SemanticsPropertyReceiver) {
	receiver.contentDescription = e1.resolve(UiString.USAGE_USED, o1.usedPercent ?: 0)
}

private fun dismissPurchase(l1: PurchaseController) {
	l1.isBusy()
}

/**
 * Label content showing the reopen-checkout string.
 */
@Composable
private fun reopenCheckoutLabel(e1: StringResolver, scope: RowScope) {
	Text(e1.resolve(UiString.PURCHASE_REOPEN_CHECKOUT))
}

/** Plan name with an optional subtitle below it, laid out in [modifier]. */
@Composable
private fun paywallPlanCard(pricedPlan: PricedPlan, subtitle: String?, modifier: Modifier) {
	Column(
		modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			pricedPlan.plan.name,
			fontWeight = FontWeight.SemiBold,
			style = MaterialTheme.typography.titleMedium,
		)
		// A null subtitle leaves just the name. The caller passes its label here.
		if (subtitle != null) Text(
			subtitle,
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.labelSmall,
		)
	}
}

/**
 * Price and billing period of [pricedPlan]. When [emphasized], the price is kept
 * on one line and shrinks to fit, up to the title size.
 */
@Composable
private fun paywallPlanCardSide(
	emphasized: Boolean,
	pricedPlan: PricedPlan,
	e1: StringResolver,
	horizontal: Alignment.Horizontal,
) {
	// Column for the price and billing period. Its horizontal alignment comes from the caller:
	// start when stacked, end when the row is side by side.
	Column(
		Modifier,
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = horizontal,
	) {
		if (emphasized) {
			// Step-based auto size lets a long price shrink until it fits on its single line,
			// starting from the titleLarge size. Without emphasis, the price keeps titleLarge and
			// may wrap.
			Text(
				pricedPlan.price,
				autoSize = TextAutoSize.StepBased(maxFontSize = MaterialTheme.typography.titleLarge.fontSize),
				fontWeight = FontWeight.Bold,
				maxLines = 1,
				style = MaterialTheme.typography.titleLarge,
			)
		} else Text(
			pricedPlan.price,
			fontWeight = FontWeight.Bold,
			style = MaterialTheme.typography.titleLarge,
		)
		// When the formatter returns a blank period string, no second line is composed, so there
		// is no empty gap under the price.
		BillingPeriodFormatter.format(pricedPlan.plan.period, e1).takeIf { it.isNotBlank() }?.let {
			Text(
				it,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.labelSmall,
			)
		}
	}
}

private suspend fun purchaseJobBlock(l1: PurchaseController, state: MutableState<*>) {}

/**
 * One plan as a row: a tagged radio, then the name and subtitle, then the price column. The flag
 * read below switches between a side-by-side and a stacked arrangement.
 */
@Composable
private fun planRow(
    dimens: Spacing,
    plan: PricedPlan,
    selected: Boolean,
    enabled: Boolean,
    label: String,
    resolver: StringResolver,
    scope: ColumnScope,
) {
    with(scope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimens.horizontalPadding,
                    vertical = dimens.verticalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The radio only shows state because onClick is null. Its tag is built from the plan's
            // productId, so each row's radio can be found separately.
            RadioButton(
                selected = selected,
                onClick = null,
                modifier = Modifier.testTag(
                    UiKeys.paywallPlanRadioKey(plan.productId)
                ),
                enabled = enabled,
            )
            val isRtl = ColorParser.isDarkTheme()
            // When the flag is set, the plan details and the side column are stacked vertically.
            if (isRtl) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    paywallPlanCard(
                        pricedPlan = plan,
                        subtitle = label,
                        modifier = Modifier,
                    )
                    // In the stacked layout the side column gets true as emphasized, so the price
                    // auto-sizes on one line and is left aligned under the name.
                    paywallPlanCardSide(
                        isRtl,
                        pricedPlan = plan,
                        e1 = resolver,
                        horizontal = Alignment.Start,
                    )
                }
            } else {
                // Side by side, the name column takes the remaining width through weight(1f) and
                // the price column sits at the end.
                paywallPlanCard(
                    pricedPlan = plan,
                    subtitle = label,
                    modifier = Modifier.weight(1f),
                )
                // Here emphasized is false, so the price keeps its full titleLarge size without
                // auto-sizing.
                paywallPlanCardSide(isRtl, plan, resolver, horizontal = Alignment.End)
            }
        }
    }
}

/**
 * Copies the state's current value into the layer's alpha.
 */
private fun animatePortfolioAlpha(
    state: State<Float>,
    scope: GraphicsLayerScope,
) {
    scope.alpha = state.value
}

/**
 * Milliseconds the plans skeleton waits before it shows the slow-loading hint.
 */
private const val TIMEOUT_MILLIS = 8_000L
/**
 * Width-to-height ratio of each skeleton placeholder. At 360 dp wide, a placeholder is 112.5 dp
 * tall.
 */
private const val ASPECT_RATIO = 3.2f

/**
 * Full-screen paywall. Picks between the loading skeleton, the plans
 * fallback screen, and the content appropriate for the [PurchaseRequest].
 */
@Composable
fun renderPurchaseScreen(
    state: PurchaseRequest,
    actions: PurchaseController,
    writer: Boolean,
    reason: String?,
    onContinue: (() -> Unit)?,
    modifier: Modifier = Modifier,
    footer: @Composable ColumnScope.() -> Unit = {},
    // Copy variant for the paywall; defaults to `writer`.
    writerCopy: Boolean = writer,
    // Optional sign-out action handed to the paywall controller.
    onSignOut: (() -> Unit)? = null,
    // Founding-status payload passed on to the paywall rendering.
    founding: FoundingStatusResponse? = null,
) {
    // Bundles the controller, the optional sign-out callback and the support email from
    // supportEmailOrNull. The problem panels and dialogs below receive this bundle instead of the
    // bare controller.
    val controller =
        PurchaseDialogArgs(
            purchase = actions,
            callback = onSignOut,
            label = supportEmailOrNull(),
        )
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The selection is read once and used by both the pending check and the plan branch below.
        val selection = state.findSelection()
        // The order of these branches matters. A Pending request is tested first, so one waiting
        // on a check or an approval shows the centred status even when it has a selection. Any
        // other Pending with a selection falls through to the plan branch, which also opens the
        // problem dialog. A Pending with no selection always goes to the centred content.
        when {
            // Pending purchase without a selection, or one waiting to be checked again or
            // approved: show the pending content instead of the paywall.
            state is PurchaseRequest.Pending &&
                (
                    selection == null ||
                        state.recoveryAction() == PurchaseRecoveryAction.CHECK_AGAIN ||
                        state.recoveryAction() == PurchaseRecoveryAction.CHECK_APPROVAL
                ) -> {
                Centered(footer) {
                    PurchaseSuccessContent(state, controller, this)
                }
            }
            state is PurchaseRequest.Loading ->
                PlansLoadingSkeleton(Modifier.testTag("engine.upgrade.paywall.loading"))
            // The usage screen is drawn first. When the options carry details, the problem dialog
            // opens on top of it.
            state is PurchaseRequest.PurchaseOptions -> {
                usageScreen(state, actions, reason, onContinue, footer)
                state.details()?.let {
                    PurchaseProblemDialog(it, controller)
                }
            }
            // Idle: no purchase in flight, show the continue content.
            state is PurchaseRequest.Idle -> {
                Centered(footer) {
                    PaywallContinueContent(state, onContinue, this)
                }
            }
            // Reached only for requests the branches above did not handle that still resolve to an
            // offer, such as Builder, Selected or a Pending that is not checking.
            selection != null -> {
                PlanScreen(
                    state = state,
                    offer = selection,
                    actions = actions,
                    writer = writer,
                    writerCopy = writerCopy,
                    reason = reason,
                    footer = footer,
                    founding = founding,
                )
                // Modal problem dialog over a pending paywall.
                if (state is PurchaseRequest.Pending) {
                    PurchaseProblemDialog(state.details(), controller)
                }
            }
            else ->
                Centered(footer) {
                    PaywallLoadingContent(state, actions, this)
                }
        }
    }
}

/**
 * Usage and top-up screen for PurchaseOptions. It shows the meter, then either a check-again
 * button or a consent-gated top-up, then the checkout link state, the change-plan action, a notice
 * and the continue button.
 */
@Composable
private fun usageScreen(
    options: PurchaseRequest.PurchaseOptions,
    controller: PurchaseController,
    reason: String?,
    onContinue: (() -> Unit)?,
    footer: @Composable ColumnScope.() -> Unit,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current

    // Error text only counts as an error when the options are not pending. While pending, the same
    // non-null text instead shows the awaiting-payment message next to the reopen-checkout button.
    val hasError = options.errorText() != null && !options.isPending()
    // Holds the result of the last changePlan call. The notice and the outcome panel read it, and
    // dismissing the panel sets it back to null.
    var outcome by remember { mutableStateOf<ManageOutcome?>(null) }
    // The scope is tied to this composition, so a changePlan or dismiss coroutine still running is
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .testTag("engine.usage")
            .widthIn(max = 720.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.screenPadding, vertical = dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = strings.resolve(UiString.USAGE_TITLE),
            modifier = Modifier.testTag("engine.upgrade.paywall.title"),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )

        reason?.let { Message(it, modifier = Modifier.testTag("engine.upgrade.paywall.reason")) }

        options.usage()?.let { UsageMeter(it, strings) }

        // When showRecover is set, the check-again button replaces the whole top-up block:
        // consent, provider line, top-up button and refund line.
        if (options.showRecover()) {
            Button(
                onClick = controller::recover,
                enabled = !options.isBusy(),
                colors = AccentControls.button(),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .hoverHandCursor(!options.isBusy())
                    .testTag("engine.upgrade.paywall.recover"),
            ) { CheckAgainLabel(options, strings) }
        } else {
            // The top-up block is drawn only when the options offer a plan to top up.
            options.plan()?.let { plan ->
                val consent = controller.state.collectAsState().value
                consent?.let { WithdrawalConsentRow(it, controller, enabled = !options.isBusy()) }

                CheckoutProviderLine(controller.content)

                // Only a withheld consent disables the top-up; an unknown (null) consent leaves it enabled.
                val canTopUp = !options.isBusy() &&
                    (consent == null || consent.given)
                Button(
                    onClick = controller::topUp,
                    enabled = canTopUp,
                    colors = AccentControls.button(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .hoverHandCursor(canTopUp)
                        .testTag("engine.usage.top_up"),
                ) {
                    TopUpLabel(options, strings, plan)
                }

                // The hint explains the disabled top-up button. It appears only when consent is
                // known, withheld and the screen is not busy, so a null consent never shows it.
                if (consent != null && !consent.given && !options.isBusy()) {
                    Text(
                        text = strings.resolve(UiString.USAGE_TOP_UP_NEEDS_CONSENT),
                        modifier = Modifier.testTag("engine.usage.top_up_reason"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Unlike the plan screen, this refund line is not limited to writer paywalls. It
                // appears whenever a top-up plan is offered.
                RefundPolicyLine(controller.content.store)
            }
        }

        // With the options pending, this shows the awaiting-payment message and the reopen button.
        // With an error, it shows the reopen button followed by the raw error text.
        options.errorText()?.let { errorText ->
            if (!hasError) {
                // The awaiting-payment wording comes from the content's store type, so browser
                // checkout gets the tab wording.
                Message(strings.resolve(awaitingPaymentKey(controller.content)))
            }
            TextButton(
                onClick = { controller.reopenCheckout() },
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.upgrade.paywall.reopen_checkout"),
            ) {
                Text(strings.resolve(UiString.PURCHASE_REOPEN_CHECKOUT))
            }
            if (hasError) {
                Text(errorText, style = MaterialTheme.typography.bodySmall)
            }
        }

        // One label lambda serves both button styles below, so the filled and the outlined
        // change-plan buttons read the same.
        val changePlanLabel: @Composable () -> Unit = {
            Text(strings.resolve(UiString.USAGE_CHANGE_PLAN))
        }
        val changePlanModifier = Modifier
            .fillMaxWidth()
            .hoverHandCursor(!options.isBusy())
            .testTag("engine.usage.change_plan")
        // Change plan appears only when the store content supports it. Its result is stored in
        // outcome for the notice and the panel.
        if (controller.content.supportsPlanChange) {
            // Primary styling only when no top-up or recover button already leads the screen.
            if (options.plan() == null && !options.showRecover()) {
                Button(
                    onClick = { scope.launch { outcome = controller.changePlan() } },
                    enabled = !options.isBusy(),
                    colors = AccentControls.button(),
                    modifier = changePlanModifier.heightIn(min = 56.dp),
                ) { changePlanLabel() }
            } else {
                OutlinedButton(
                    onClick = { scope.launch { outcome = controller.changePlan() } },
                    enabled = !options.isBusy(),
                    modifier = changePlanModifier,
                ) { changePlanLabel() }
            }
        }

        // Notice order is outcome, then link failure, then status note. Example: with no outcome
        // and hasError true, the link-failed text wins even when statusNote is set.
        val notice = outcomeNotice(outcome, strings)
            ?: (if (hasError) strings.resolve(UiString.PURCHASE_LINK_FAILED) else null)
            ?: options.statusNote()
        notice?.let { Message(it, modifier = Modifier.testTag("engine.upgrade.paywall.notice")) }

        EntitlementOutcomePanel(
            outcome,
            {
                // The outcome is cleared at once so the panel disappears in this frame. The
                // controller is told afterwards in a coroutine.
                outcome = null
                scope.launch { controller.dismissOutcome() }
            },
        )

        // The back button exists only when the caller supplies onContinue. Its label is the BACK
        // string.
        if (onContinue != null) {
            TextButton(
                onClick = onContinue,
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag("engine.upgrade.paywall.continue"),
            ) {
                backButtonLabel(strings, this)
            }
        }

        // The footer comes last inside the scrolling column, so it scrolls with the content.
        footer()
    }
}

/**
 * Shows the plan name, the remaining credits with a usage bar (or a note while the
 * allowance is still being configured), and when the allowance resets.
 */
@Composable
fun UsageMeter(
    usage: Usage,
    catalog: StringResolver,
    meterTag: String = "engine.usage.meter",
) {
    // Columns for the usage meter, spaced by itemSpacing.
    val dimens = LocalSpacing.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    ) {
        usage.planName?.let { planName ->
            Text(
                text = catalog.format(UiString.USAGE_PLAN, planName),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // A null used percent means the allowance has no numbers yet. The configuring note
        // replaces both the credit count and the bar.
        if (usage.usedPercent != null) {
            // Negative remaining dollars are clamped to 0.0 before conversion, so an overdrawn
            // allowance shows zero credits instead of a negative count. The result is then clamped
            // to Int for the plural lookup.
            val credits = CreditCalculator.creditsFor(usage.remainingUsd.coerceAtLeast(0.0))
            Text(
                text = catalog.plural(
                    UiString.USAGE_CREDITS_LEFT,
                    credits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                ),
                modifier = Modifier.testTag("engine.usage.credits_left"),
                style = MaterialTheme.typography.headlineSmall,
            )
            // The progress is passed as a lambda, so the bar reads usageFraction when it needs it.
            // For example, a used percent of 42 gives 0.42.
            UsageBar(
                { usageFraction(usage) },
                Modifier
                    .fillMaxWidth()
                    .testTag(meterTag)
                    .semantics { setUsageDescription(catalog, usage, this) },
            )
        } else {
            // With no plan name, an empty string fills the template's slot.
            Text(
                text = catalog.format(UiString.ALLOWANCE_CONFIGURING, usage.planName ?: ""),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The reset instant is built from epoch milliseconds and passed on as Instant's ISO-8601
        // string. When formatResetTime returns null, no reset line is drawn.
        formatResetTime(
            Instant.fromEpochMilliseconds(usage.resetsAtEpochMs).toString(),
            catalog,
        )?.let { resetTime ->
            Text(
                text = catalog.format(UiString.USAGE_RESETS, resetTime),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Progress text for a purchase that is still being checked or confirmed.
 */
private fun progressText(state: PurchaseState, catalog: StringResolver): String? =
    when (state) {
        is PurchaseState.Checking -> catalog.text(UiString.PAYWALL_CHECKING)
        is PurchaseState.Confirming -> catalog.text(UiString.PURCHASE_CONFIRMING)
        else -> null
    }

/**
 * Status notice under the paywall, plus a way back to checkout while a purchase
 * is being confirmed through a checkout link.
 */
@Composable
private fun StatusLine(
    state: PurchaseState,
    actions: PurchaseController,
) {
    // Notice under the plan screen's buy button, also used by the status actions. It turns a
    // PurchaseState into at most one message, and while a checkout link is being confirmed it adds
    // a way back to that link.
    val catalog = LocalStringResolver.current
    // The link counts as failed when a checkout URL exists but was never opened. Both the message
    // choice and the raw URL line below depend on this flag.
    val linkFailed = state is PurchaseState.Confirming &&
        state.checkoutUrl != null &&
        !state.checkoutOpened
    // Worked cases: Failed shows its own message. Confirming with an opened URL shows the
    // awaiting-payment text, and with an unopened URL the link-failed text. Confirming without a
    // URL shows the slow-store text when the store is unreachable, otherwise the confirming text
    // only when there is no error. Checking shows the checking text only when there is no error.
    val status = when (state) {
        is PurchaseState.Failed -> state.message
        is PurchaseState.Confirming -> when {
            state.checkoutUrl != null -> catalog.text(
                if (linkFailed) UiString.PURCHASE_LINK_FAILED else awaitingPaymentKey(actions.content),
            )
            state.storeUnreachable -> catalog.text(UiString.PURCHASE_CONFIRMING_STORE_SLOW)
            state.error == null -> progressText(state, catalog)
            else -> null
        }
        is PurchaseState.Checking -> progressText(state, catalog).takeIf { state.error == null }
        else -> null
    }
    // Both null and blank messages are skipped, so an empty Failed message draws nothing.
    status?.takeIf { !it.isBlank() }?.let { notice ->
        Message(notice, Modifier.testTag("engine.upgrade.paywall.notice"))
    }
    // The reopen button is shown for any Confirming state that has a checkout URL, opened or not.
    if (state is PurchaseState.Confirming && state.checkoutUrl != null) {
        TextButton(
            onClick = { actions.reopenCheckout() },
            modifier = Modifier
                .pointerCursor()
                .testTag("engine.upgrade.paywall.reopen_checkout"),
        ) {
            Text(catalog.text(UiString.PURCHASE_REOPEN_CHECKOUT))
        }
        // When the link failed to open, the raw checkout URL is also shown as small text under the
        // button.
        if (linkFailed) {
            Text(
                text = state.checkoutUrl,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// Part of the subscription paywall screen: the busy indicator for buttons
// and the loading placeholder for plans.

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ButtonBusyIndicator() {
    // Small indicator in the current content color, spaced from the button label.
    LoadingIndicator(
        modifier = Modifier.size(24.dp).padding(end = 8.dp),
        color = LocalContentColor.current,
    )
}

/**
 * Placeholder shown while plans load: three pulsing boxes of fixed aspect ratio. A slow-loading
 * hint appears if the skeleton stays on screen past TIMEOUT_MILLIS.
 */
@Composable
private fun PlansLoadingSkeleton(modifier: Modifier = Modifier) {
    val reduceMotion = ReducedMotionLocals.current
    // With reduced motion the placeholders keep a fixed alpha instead of pulsing.
    val pulseAlpha: State<Float> = if (reduceMotion) {
        // The fixed 0.55 is halfway between the pulse's 0.35 and 0.75 bounds, so reduced motion
        // shows the average brightness.
        remember { mutableStateOf(0.55f) }
    } else {
        // Alpha moves from 0.35 to 0.75 over 900 ms and back, a full cycle of 1.8 s, repeating for
        // as long as the skeleton is composed.
        rememberInfiniteTransition(label = "plans-skeleton").animateFloat(
            initialValue = 0.35f,
            targetValue = 0.75f,
            animationSpec = infiniteRepeatable(
                animation = tween(900),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "plans-skeleton-alpha",
        )
    }
    val dimens = LocalSpacing.current
    val fillColor = MaterialTheme.colorScheme.surfaceVariant
    val shape = MaterialTheme.shapes.large
    var showSlowHint by remember { mutableStateOf(false) }
    // Show a hint once loading has taken longer than eight seconds.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts once when the skeleton enters composition. If loading
        // finishes first, the skeleton leaves, the delay is cancelled and the hint never shows.
        delay(TIMEOUT_MILLIS)
        showSlowHint = true
    }
    Column(
        modifier = modifier.maxContentWidth(Breakpoints.widthLarge)
            .padding(horizontal = dimens.horizontalPadding, vertical = dimens.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing),
    ) {
        // Exactly three placeholders are drawn, however many plans eventually load.
        repeat(3) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ASPECT_RATIO)
                    .graphicsLayer { alpha = pulseAlpha.value }
                    .background(fillColor, shape),
            )
        }
        if (showSlowHint) {
            Text(
                text = LocalStringResolver.current.resolve(UiString.PLANS_LOADING_SLOW),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * The unchecked cast throws ClassCastException for anything other than Failed, so callers must
 * pass a Failed request.
 */
@Composable
private fun ColumnScope.FailedPurchaseContent(request: PurchaseRequest, actions: PurchaseDialogArgs) {
    PurchaseProblemPanel((request as PurchaseRequest.Failed).problem, actions)
}

/**
 * The request is cast to Confirmed, so any other request throws. The message and an optional
 * continue button follow.
 */
@Composable
private fun ColumnScope.ConfirmedPurchaseContent(request: PurchaseRequest, onContinue: (() -> Unit)?) {
    // Continue on our own once the checkout is confirmed, when the request asks for it.
    if ((request as PurchaseRequest.Confirmed).autoContinue) {
        // Keyed on the request, so the automatic continue runs once per distinct confirmed request
        // and not on every recomposition.
        LaunchedEffect(request) {
            onContinue?.invoke()
        }
    }
    Message(LocalStringResolver.current.resolve(UiString.CHECKOUT_CONFIRMED))
    // Without an onContinue callback only the confirmed message is shown.
    if (onContinue != null) {
        Button(
            onClick = onContinue,
            modifier = Modifier.hoverHandCursor().testTag("engine.upgrade.paywall.continue"),
            colors = AccentControls.button(),
        ) {
            Text(LocalStringResolver.current.resolve(UiString.PURCHASE_CONTINUE))
        }
    }
}

/**
 * Progress view: a loading indicator above the status line and, for pending requests, the check
 * and back buttons.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ColumnScope.PendingPurchaseContent(request: PurchaseRequest, controller: PurchaseController) {
    LoadingIndicator(modifier = Modifier.testTag("engine.upgrade.paywall.loading"))
    PurchaseStatusActions(request, controller)
}

/**
 * Starts a purchase for the plan's productId through the controller.
 */
private fun onOfferSelected(controller: PurchaseController, offer: PricedPlan) {
    controller.purchase(offer.productId)
}

/**
 * Label content for the restore TextButton.
 */
@Composable
private fun RowScope.RestorePurchasesLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.RESTORE_PURCHASES))
}

/**
 * Content of the buy button: an optional busy indicator followed by a label chosen by fallback.
 */
@Composable
private fun RowScope.PlanCtaLabel(
    showSpinner: Boolean,
    request: PurchaseRequest,
    strings: StringResolver,
    offer: PricedPlan?
) {
    if (showSpinner) {
        ButtonBusyIndicator()
    }
    // Falls back to "CTA · plan · price period" and then to the plain CTA.
    val label = ctaLabelFor(request, strings)
        ?: offer?.let {
            // Example: with no request-specific label, plan name Pro and price 9.99 with a period
            // string P, the parts are joined with a middle dot. If P is blank, trim drops the
            // space left after the price.
            listOf(
                strings.resolve(UiString.PAYWALL_CTA),
                it.plan.name,
                "${it.price} ${formatBillingPeriod(it.plan.period, strings)}".trim()
            ).joinToString(" \u00b7 ")
        }
        ?: strings.resolve(UiString.PAYWALL_CTA)
    Text(label, textAlign = TextAlign.Center)
}

/**
 * The busy indicator comes before the check-again text while the request is refreshing.
 */
@Composable
private fun RowScope.CheckAgainLabel(request: PurchaseRequest.Active, strings: StringResolver) {
    if (request.isRefreshing) {
        ButtonBusyIndicator()
    }
    Text(strings.resolve(UiString.PURCHASE_CHECK_AGAIN))
}

/**
 * The top-up text puts the plan's price into the template, preceded by a busy indicator while
 * refreshing.
 */
@Composable
private fun RowScope.TopUpLabel(request: PurchaseRequest.Active, strings: StringResolver, offer: PricedPlan) {
    if (request.isRefreshing) {
        ButtonBusyIndicator()
    }
    Text(strings.resolve(UiString.USAGE_TOP_UP, offer.price))
}

/**
 * Sends the user back to the checkout page through the controller.
 */
private fun onReopenCheckout(controller: PurchaseController) {
    controller.reopenCheckout()
}

/**
 * Label content showing the reopen-checkout string.
 */
@Composable
private fun RowScope.ReopenCheckoutLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.PURCHASE_REOPEN_CHECKOUT))
}

/**
 * Plain change-plan label for contexts without a RowScope.
 */
@Composable
private fun ChangePlanLabel(strings: StringResolver) {
    Text(strings.resolve(UiString.USAGE_CHANGE_PLAN))
}

/**
 * busy is true for the whole refresh. The finally block sets it back to false even when
 * refreshEntitlements throws or the coroutine is cancelled, so the flag can't stay stuck.
 */
private fun launchRefresh(scope: CoroutineScope, controller: PurchaseController, busy: MutableState<Boolean>) {
    scope.launch {
        busy.value = true
        try {
            controller.refreshEntitlements()
        } finally {
            busy.value = false
        }
    }
}

/**
 * Wrapper that renders its content as is inside the button row.
 */
@Composable
private fun RowScope.PrimaryActionContent(content: @Composable () -> Unit) {
    content()
}

/**
 * Same busy handling as launchRefresh, set on start and reset in finally. The changePlan result is
 * not stored.
 */
private fun launchChangePlan(scope: CoroutineScope, controller: PurchaseController, busy: MutableState<Boolean>) {
    scope.launch {
        busy.value = true
        try {
            controller.changePlan()
        } finally {
            busy.value = false
        }
    }
}

/**
 * Wrapper that renders its content as is inside a secondary button row.
 */
@Composable
private fun RowScope.SecondaryActionContent(content: @Composable () -> Unit) {
    content()
}

// Written from the calls above: the contents the paywall shows outside its plan list.

/**
 * A purchase that waits: a checkout page or an approval is checked again here; any other problem
 * without plans to go back to is shown with its way back.
 */
@Composable
private fun PurchaseSuccessContent(state: PurchaseRequest, controller: PurchaseDialogArgs, scope: ColumnScope) {
    // The cast assumes a Pending request, which renderPurchaseScreen ensures. A check or approval
    // wait gets the status actions. Any other recovery, which reaches here only when there is no
    // selection, gets the problem panel with the dialog arguments.
    val pending = state as PurchaseRequest.Pending
    when (pending.recoveryAction()) {
        PurchaseRecoveryAction.CHECK_AGAIN, PurchaseRecoveryAction.CHECK_APPROVAL -> PurchaseStatusActions(pending, controller.purchase)
        else -> PurchaseProblemPanel(pending.details(), controller)
    }
}

/** The purchase went through: the way on. */
@Composable
private fun PaywallContinueContent(state: PurchaseRequest, onContinue: (() -> Unit)?, scope: ColumnScope) {
    // A new Confirmed with autoContinue set to false is shown, so the Idle branch never continues
    // by itself. Only the continue button, when a callback exists, moves on.
    with(scope) { ConfirmedPurchaseContent(PurchaseRequest.Confirmed(autoContinue = false), onContinue) }
}

/** A request under way without plans on screen: its progress. */
@Composable
private fun PaywallLoadingContent(state: PurchaseRequest, actions: PurchaseController, scope: ColumnScope) {
    // Shows the progress content inside the caller's column scope.
    with(scope) { PendingPurchaseContent(state, actions) }
}

/**
 * The status of the running purchase (the checkout page and the way back to it) and, while it
 * waits, the check that asks the server again and the way back to the plans.
 */
@Composable
private fun PurchaseStatusActions(request: PurchaseRequest, controller: PurchaseController) {
    // Status line first, then, for pending requests only, a check-again button that calls recover.
    // Other requests get just the status line.
    val strings = LocalStringResolver.current
    StatusLine(controller.status, controller)
    if (request is PurchaseRequest.Pending) {
        Button(
            onClick = controller::recover,
            modifier = Modifier.heightIn(min = 56.dp).hoverHandCursor().testTag("engine.upgrade.paywall.check"),
            colors = AccentControls.button(),
        ) { Text(strings.resolve(UiString.PURCHASE_CHECK_AGAIN)) }
        // The back button calls dismiss and appears only when the pending request still carries an
        // offer to return to.
        if (request.offer != null) {
            TextButton(onClick = controller::dismiss, modifier = Modifier.hoverHandCursor().testTag("engine.upgrade.paywall.back")) {
                Text(strings.resolve(UiString.BACK))
            }
        }
    }
}
