package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.client.platform.InstallSource
import com.bravitro.engine.client.platform.detect
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException

const val STRIPE_PROVIDER = "Stripe"

/**
 * Asks the backend how this account's subscription can be managed.
 *
 * Any failure to load the catalog yields [OfferTarget.Unreadable]; cancellation is rethrown.
 */
suspend fun fetchManagementState(backend: PurchaseBackend): OfferTarget {
  val catalog =
    try {
      backend.fetchCatalog()
    } catch (cancel: CancellationException) {
      throw cancel
    } catch (exc: Exception) {
      Logger.e(exc) { "[BILLING] Subscription management could not be loaded" }
      return OfferTarget.Unreadable
    }

  val manageUrl = catalog.manageUrl
  // Order matters. A non-blank manage URL wins over any status, and an unavailable status with a
  // matching reason wins over the server's manage value.
  val target =
    when {
      !manageUrl.isNullOrBlank() -> OfferTarget.Page(manageUrl)
      catalog.status == BillingOfferStatus.UNAVAILABLE &&
        catalog.reason in setOf("subscription_unreadable", "unavailable") -> OfferTarget.Unreadable
      // Any manage value other than "granted" or "unreadable", including null, falls through to
      // Store.
      catalog.manage == "granted" -> OfferTarget.Granted(catalog.grantedUntil)
      catalog.manage == "unreadable" -> OfferTarget.Unreadable
      else -> OfferTarget.Store
    }

  // Only the target's class name is logged, so the manage URL never reaches the log.
  Logger.i { "[BILLING] subscription management: ${target::class.simpleName} (server said ${catalog.manage})" }
  return target
}

/** The store's subscriptions page for the current platform. */
fun getSubscriptionsUrl(): String =
  when (detect()) {
    // Every other install source, including an unrecognized one, gets the App Store page.
    InstallSource.GOOGLE_PLAY -> "https://play.google.com/store/account/subscriptions"
    else -> "https://apps.apple.com/account/subscriptions"
  }

/** The message for a purchase rejected because it belongs to another account, worded per store. */
fun otherAccountMessage(store: PurchaseStore): UiString =
  when (store) {
    PurchaseStore.APP_STORE -> UiString.PURCHASE_OTHER_ACCOUNT_APP_STORE
    PurchaseStore.GOOGLE_PLAY -> UiString.PURCHASE_OTHER_ACCOUNT_GOOGLE_PLAY
    PurchaseStore.WEB_CHECKOUT -> UiString.PURCHASE_OTHER_ACCOUNT
  }

/** The message for a rejected test purchase, worded per store like [otherAccountMessage]. */
fun testPurchaseMessage(store: PurchaseStore): UiString =
  when (store) {
    PurchaseStore.APP_STORE -> UiString.PURCHASE_TEST_NOT_ACCEPTED_APP_STORE
    PurchaseStore.GOOGLE_PLAY -> UiString.PURCHASE_TEST_NOT_ACCEPTED_GOOGLE_PLAY
    PurchaseStore.WEB_CHECKOUT -> UiString.PURCHASE_TEST_NOT_ACCEPTED
  }

/**
 * Maps a backend failure reason to the user-facing [UiString]; null when there is no reason,
 * [UiString.PURCHASE_STEP_FAILED] for an unknown one.
 */
private fun mapFailureReason(
  reason: String?,
  store: PurchaseStore,
): UiString? =
  when (reason) {
    null -> null
    "not_sold_here" -> UiString.PURCHASE_NOT_SOLD_HERE
    "refunded_after_use" -> UiString.PURCHASE_REFUNDED_AFTER_USE
    "already_subscribed" ->
      when (store) {
        // Web checkout gets the settings hint, whose arguments come from settingsLabels in
        // buildManageMessage.
        PurchaseStore.WEB_CHECKOUT -> UiString.PURCHASE_MANAGE_IN_SETTINGS
        else -> UiString.PURCHASE_MANAGE_IN_STORE
      }
    "unavailable" -> UiString.PURCHASE_OFFER_UNAVAILABLE
    "subscription_unreadable" -> UiString.MANAGE_SUBSCRIPTION_UNREADABLE
    "other_account" -> otherAccountMessage(store)
    "test_purchase" -> testPurchaseMessage(store)
    "subscription_history_too_long" -> UiString.PURCHASE_HISTORY_TOO_LONG
    "plan_unavailable" -> UiString.PAYWALL_PLAN_UNAVAILABLE
    else -> UiString.PURCHASE_STEP_FAILED
  }

/** The [PurchaseIssue] a backend failure reason maps to. */
fun toFailureKind(reason: String?): PurchaseIssue =
  when (reason) {
    "subscription_unreadable" -> PurchaseIssue.SUBSCRIPTION_UNREADABLE
    "other_account" -> PurchaseIssue.OTHER_ACCOUNT
    "test_purchase" -> PurchaseIssue.TEST_PURCHASE
    "subscription_history_too_long" -> PurchaseIssue.SUBSCRIPTION_HISTORY_TOO_LONG
    else -> PurchaseIssue.GENERAL
  }

/**
 * The resolved user-facing message for a failure reason, using the same mapping as
 * [mapFailureReason]; null when there is no reason.
 */
fun buildManageMessage(
  reason: String?,
  resolver: StringResolver,
  storeName: String,
  store: PurchaseStore,
): String? {
  // A null reason returns null here. An unknown reason still resolves to the generic step-failed
  // text.
  val mapped = mapFailureReason(reason, store) ?: return null
  // The settings hint takes the settings labels as arguments; every other message takes the store name.
  return if (mapped == UiString.PURCHASE_MANAGE_IN_SETTINGS) {
    resolver.resolve(mapped, *settingsLabels(resolver))
  } else {
    resolver.resolve(mapped, storeName)
  }
}

/**
 * Order is SETTINGS then MANAGE_SUBSCRIPTION, matching the argument positions
 * PURCHASE_MANAGE_IN_SETTINGS is resolved with.
 */
fun settingsLabels(resolver: StringResolver): Array<String> =
  arrayOf(
    resolver.resolve(UiString.SETTINGS),
    resolver.resolve(UiString.MANAGE_SUBSCRIPTION),
  )
