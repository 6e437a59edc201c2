package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.MachineInfo
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlin.coroutines.cancellation.CancellationException

const val REVENUE_CAT_TAG = "RevenueCat"

/**
 * The store's own page for managing an active subscription: Google Play on Android, otherwise the
 * App Store.
 */
internal fun platformSubscriptionsUrl(): String =
    if (MachineInfo.platform == "android") {
        "https://play.google.com/store/account/subscriptions"
    } else {
        "https://apps.apple.com/account/subscriptions"
    }

/**
 * Where the user goes to cancel or change an active store-bought plan.
 *
 * The server's URL is used when it supplies a non-blank one; otherwise [fallback] is returned. A
 * null result means there's no page to open at all.
 */
internal suspend fun fetchManagementUrl(backend: BillingBackend, fallback: String?): String? {
    val fromServer =
        try {
            // A blank manageUrl counts as absent, so an empty string from the server never becomes
            // the page to open.
            backend.fetchCatalog().manageUrl?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled caller stops here instead of falling back to
            // the device's store page.
            if (e is CancellationException) throw e
            Logger.e(throwable = e) { "[BILLING] Subscription management URL could not be loaded" }
            // Any other failure to load the catalog is logged and treated like a missing URL, so
            // the fallback still applies.
            null
        }
    if (fromServer != null) return fromServer
    Logger.w {
        "[BILLING] no management URL from the server; " +
            if (fallback != null) "opening this device's store page" else "no store page on this device"
    }
    return fallback
}

/** The reason label the server sends, mapped to a [FailureReason]. Absent/untyped → [FailureReason.GENERAL]. */
internal fun String?.toFailureKind(): FailureReason =
    when (this) {
        "other_account" -> FailureReason.OTHER_ACCOUNT
        "test_purchase" -> FailureReason.TEST_PURCHASE
        else -> FailureReason.GENERAL
    }

/**
 * Resolve a server error label to its message key, platform-specific where the store differs.
 * Returns null for an unlabeled error.
 */
private fun resolveErrorKind(errorKind: String?, channel: PurchaseChannel): UiText? =
    when (errorKind) {
        // Null is kept apart from unknown labels: unknown labels fall to PURCHASE_STEP_FAILED,
        // only null gives no message.
        null -> null
        "not_sold_here" -> UiText.PURCHASE_NOT_SOLD_HERE
        "refunded_after_use" -> UiText.PURCHASE_REFUNDED_AFTER_USE
        "already_subscribed" -> UiText.PURCHASE_MANAGE_IN_STORE
        "unavailable" -> UiText.PURCHASE_OFFER_UNAVAILABLE
        "subscription_unreadable" -> UiText.PAYWALL_RESTORE_FAILED
        "other_account" -> otherAccountErrorFor(channel)
        "test_purchase" -> testPurchaseErrorFor(channel)
        "plan_unavailable" -> UiText.PAYWALL_PLAN_UNAVAILABLE
        else -> UiText.PURCHASE_STEP_FAILED
    }

/** "Charged another account" message per store. */
internal fun otherAccountErrorFor(channel: PurchaseChannel): UiText =
    when (channel) {
        // The when is exhaustive over PurchaseChannel, so adding a channel will not compile until
        // it gets a message here and in testPurchaseErrorFor.
        PurchaseChannel.APP_STORE -> UiText.PURCHASE_OTHER_ACCOUNT_APP_STORE
        PurchaseChannel.GOOGLE_PLAY -> UiText.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY
        PurchaseChannel.WEB_CHECKOUT -> UiText.PURCHASE_OTHER_ACCOUNT
    }

/** "A test purchase wasn't accepted" message per store. */
internal fun testPurchaseErrorFor(channel: PurchaseChannel): UiText =
    when (channel) {
        // Web checkout has no store of its own, so it gets the store-neutral message.
        PurchaseChannel.APP_STORE -> UiText.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE
        PurchaseChannel.GOOGLE_PLAY -> UiText.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY
        PurchaseChannel.WEB_CHECKOUT -> UiText.PURCHASE_TEST_NOT_ACCEPTED
    }

/**
 * The localized message for a server error label, or null when it is unlabeled. [languageTag] is
 * passed to the resolver as the message's format argument.
 */
internal fun localizedErrorMessage(
    errorKind: String?,
    strings: StringResolver,
    languageTag: String,
    channel: PurchaseChannel,
): String? {
    // An unlabeled error yields null before the resolver is called, so callers can tell "no
    // message" from a generic one.
    val key = resolveErrorKind(errorKind, channel) ?: return null
    return strings.resolve(key, languageTag)
}
