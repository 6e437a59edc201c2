package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign

import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseStore
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls

/**
 * Consent row whose whole width is the tap target, so tapping the label toggles consent as well.
 * The checkbox and the toggle both read consent.isGiven, which keeps them in step.
 */
@Composable
private fun WithdrawalConsentRow(
    consent: WithdrawalConsent,
    actions: PurchaseController,
    enabled: Boolean,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current
    val interactive = CursorModifiers.hoverHandCursor(Modifier.fillMaxWidth(), enabled)
    // Toggling flips consent to the opposite of the rendered state.
    val toggleable = interactive.toggleable(
        value = consent.isGiven,
        enabled = enabled,
        role = Role.Checkbox,
        onValueChange = actions::consentToImmediateSupply,
    )
    // This tag and the semanticId below use the same string, so change both together.
    val ann = Modifier.testTag("engine.purchase.withdrawal_consent")
    val optOutCheckbox = browserToggleState(
        interactive = toggleable.then(ann),
        semanticId = "engine.purchase.withdrawal_consent",
        checked = consent.isGiven,
        role = Role.Checkbox,
    )
    // The Row carries the toggle, so its children need no click handling of their own.
    Row(
        modifier = optOutCheckbox,
        horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = consent.isGiven,
            // The shared interactive Modifier owns click semantics; the Checkbox is decorative.
            onCheckedChange = null,
            enabled = enabled,
            colors = AccentControls.checkbox(),
        )
        // The consent text names the app through consent.appName.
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
        // Browser checkout uses the tab wording, in line with awaitingPaymentKey.
        StorePurchaseType.BROWSER -> UiString.PURCHASE_WEB_CHECKOUT_PROVIDER_TAB
        StorePurchaseType.DESKTOP_APP -> UiString.PURCHASE_WEB_CHECKOUT_PROVIDER
        // This `when` lists every type with no `else`, so a new StorePurchaseType will not compile
        // until it is given a wording here.
        StorePurchaseType.APP_STORE,
        StorePurchaseType.GOOGLE_PLAY,
        StorePurchaseType.MAC_APP_STORE,
        StorePurchaseType.MAC_APP_STORE_IAP,
        -> null
    }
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
    // Only the App Store branch is never null. The store lines give null without a support email,
    // and `?: return` then draws nothing.
    val line = when (route) {
        // The App Store line needs no support email.
        PurchaseStore.APP_STORE -> strings.resolve(UiString.REFUND_POLICY_APP_STORE)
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
    // This `when` lists every type with no `else`, so a new StorePurchaseType needs its own title
    // before it compiles.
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
    // The `else` means any type other than BROWSER, including new ones, falls back to the in-place
    // wording without a compile error.
    StorePurchaseType.BROWSER -> UiString.CHECKOUT_AWAITING_PAYMENT_TAB
    else -> UiString.CHECKOUT_AWAITING_PAYMENT
}
