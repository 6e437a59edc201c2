/*
 * Builds offline fixtures for rendering the settings, onboarding and purchase screens. It provides
 * a flavor spec, resumed component contexts, navigation stacks and a RootComponent whose state
 * flows hold fixed values. Each purchase configuration pairs PurchaseFlowFactory with a billing
 * backend and a catalog whose methods either return constants or throw through error(), so any
 * render that reaches a server-backed call fails at once instead of touching a network.
 * createNavigation and RootComponentImpl each build their own PrefixedSettings under the "engine"
 * prefix. ReviewAccountBilling borrows all behaviour from NoServerBilling except the two account
 * lookups.
 */
package com.bravitro.engine.client.render.assist

import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.ClientDefaults
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.api.client.FileNamer
import com.bravitro.engine.api.client.LegalLinks
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.PrefixedSettings
import com.bravitro.engine.client.billing.purchase.BillingBackend
import com.bravitro.engine.client.billing.purchase.CatalogSource
import com.bravitro.engine.client.billing.purchase.FailureReason
import com.bravitro.engine.client.billing.purchase.NeededResultPanelResolver
import com.bravitro.engine.client.billing.purchase.PurchaseChannel
import com.bravitro.engine.client.billing.purchase.PurchaseConsentFactory
import com.bravitro.engine.client.billing.purchase.PurchaseFlow
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.billing.purchase.PurchaseOutcome
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import com.bravitro.engine.client.billing.purchase.StoreSheetResult
import com.bravitro.engine.client.billing.purchase.otherAccountErrorFor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.AiPermissionGate
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.SkillRpcClient
import com.bravitro.engine.client.screens.onboarding.NavigationAction
import com.bravitro.engine.client.screens.onboarding.NavigationStack
import com.bravitro.engine.client.screens.onboarding.OnboardingPage
import com.bravitro.engine.client.screens.settings.AccountScreenState
import com.bravitro.engine.client.screens.settings.Destination
import com.bravitro.engine.client.screens.settings.RootComponent
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.ThemeMode
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.skia.Image

/**
 * Render fixtures for the fictional "Kvinta" flavor: the flavor spec and the
 * component instances the real screens consume, wired so that no daemon is
 * ever reached.
 */
object RootFactory {

  // Fictional flavor spec; the daemon address never resolves.
  val flavorSpec: ClientFlavorSpec =
      ClientFlavorSpec(
          id = FLAVOR_ID,
          displayName = FLAVOR_DISPLAY_NAME,
          daemonBinding = DaemonBinding(FLAVOR_DAEMON_URL),
          defaultFeatureFlags =
              mapOf(
                  "feature.onboarding" to true,
                  "feature.enhanced_pictures" to true,
              ),
          declaredFields = ClientDefaults.declaredFields(),
          legal =
              LegalLinks(
                  privacyUrl = "https://kvinta.ai/privacy",
                  securityUrl = "https://kvinta.ai/security",
                  termsUrl = "https://kvinta.ai/terms",
                  supportEmail = "support@kvinta.ai",
              ),
      )

  /**
   * Computed once, when the object is initialised, from defaultFeatureFlags above; it is not
   * re-read later, so editing the map changes it only on the next run.
   */
  val enhancedPicturesEnabled: Boolean = PictureSettings.isEnhancedPicturesEnabled(flavorSpec.defaultFeatureFlags)

  // Onboarding screen names, derived from the page ladder and lowercased.
  val screenNames: List<String> = OnboardingPage.entries.map { it.name.lowercase() }

  /**
   * flavorSpec uses these constants even though they are declared below it; that works because
   * const vals are inlined at compile time rather than initialised in declaration order.
   */
  private const val FLAVOR_ID = "kvinta"
  private const val FLAVOR_DISPLAY_NAME = "Kvinta"
  private const val FLAVOR_DAEMON_URL = "https://fixture.invalid"

  /**
   * Placeholder brand image read from the flavor's icon file. Null when the
   * file is missing.
   */
  val placeholderPainter: Painter? by lazy {
    // Lazy, so the disk is read on first access only; a null result is cached too, so an icon file
    // added later is not picked up.
    loadPlaceholderPainter()
  }

  private const val DEFAULT_EMAIL = "reader@example.com"
  /**
   * Shared default content; every root component built without an explicit preloadedState gets
   * this same instance.
   */
  val defaultState = AccountScreenState.ContentState(DEFAULT_EMAIL, null)

  /** Purchase configuration whose billing backend and catalog have no server. */
  val purchaseConfig: PurchaseFlowFactory =
      PurchaseFlowFactory(
          billingBackend = NoServerBilling,
          consentFactory =
              PurchaseConsentFactory.create(
                  flavorSpec = flavorSpec,
                  billingBackend = NoServerBilling,
              ),
          catalogOverride = NoServerCatalog,
          autoRenewDisclosure = true,
          restoreWiringAvailable = true,
          appDisplayName = flavorSpec.displayName,
      )

  /**
   * Navigation stack advanced [level] pages and then sent to the Compare
   * action; a non-positive [level] leaves it at its start.
   */
  fun createNavigation(
      level: Int,
      redirectToSignIn: Boolean = true,
  ): NavigationStack {
    // Each call gets a fresh context and settings; the empty trailing lambda means whatever the
    // stack reports through that callback is dropped.
    val stack = NavigationStack(createComponentContext(), createSettings(), redirectToSignIn) {}
    // The early return also skips the Compare navigation, so level 0 gives the plain start page
    // rather than a Compare view.
    if (level <= 0) return stack
    repeat(level) {
      // For example, level 2 calls next() twice and then navigates with Compare.
      stack.next()
    }
    stack.navigate(NavigationAction.Compare)
    return stack
  }

  /** Root component starting on [startAt] with [preloadedState] as its content. */
  fun createRootComponent(
      strings: StringResolver,
      scope: CoroutineScope,
      preloadedState: AccountScreenState.ContentState = defaultState,
      startAt: Destination = Destination.MAIN,
      purchaseConfig: PurchaseFlowFactory = RootFactory.purchaseConfig,
  ): RootComponent = RootComponentImpl(strings, scope, preloadedState, startAt, purchaseConfig)

  /** Real [Settings] under the fixed "engine" prefix. */
  private fun createSettings(): PrefixedSettings = PrefixedSettings("engine", Settings())

  /** Bare component context -- no backstack, just a resumed lifecycle. */
  fun createComponentContext(): ComponentContext {
    // The three calls step the registry through created and started to resumed, so components
    // built on this context see an active lifecycle from the start.
    val lifecycle = LifecycleRegistry()
    lifecycle.onCreate()
    lifecycle.onStart()
    lifecycle.onResume()
    return DefaultComponentContext(lifecycle)
  }

  /** Purchase configuration with a review account and an App Store offer. */
  fun createPurchaseConfigFor(strings: StringResolver): PurchaseFlowFactory =
      PurchaseFlowFactory(
          billingBackend = ReviewAccountBilling,
          consentFactory = AppStoreOffer(strings),
          catalogOverride = NoServerStoreCatalog,
          autoRenewDisclosure = true,
          restoreWiringAvailable = true,
          appDisplayName = flavorSpec.displayName,
      )

  /**
   * Tries "." before "..", takes the first candidate that is a regular file and returns null when
   * neither is.
   */
  private fun loadPlaceholderPainter(): BitmapPainter? {
    // The working directory may be the module itself or its parent; try both.
    val file =
        listOf(".", "..")
            .map { File(it, FileNamer.placeholderIconPath(FLAVOR_ID)) }
            .firstOrNull { it.isFile }
            ?: return null

    // Only a missing file yields null; otherwise the whole file is read and its bytes are decoded
    // as they are.
    return BitmapPainter(Image.makeFromEncoded(file.readBytes()).toComposeImageBitmap())
  }

  /**
   * All handlers below are no-ops and the flows are never written, so the rendered screen stays on
   * startAt showing preloadedState for the life of the instance.
   */
  private class RootComponentImpl(
      strings: StringResolver,
      scope: CoroutineScope,
      preloadedState: AccountScreenState.ContentState,
      startAt: Destination,
      purchaseConfig: PurchaseFlowFactory,
  ) : RootComponent {
    /**
     * Exposed only as a StateFlow and never updated, so the destination is fixed after
     * construction.
     */
    override val destination: StateFlow<Destination> = MutableStateFlow(startAt)

    /**
     * Uses its own settings under the "engine" prefix; the owner id is always null while a
     * signed-in user is still claimed.
     */
    override val permissionGate = AiPermissionGate(createSettings(), flavorSpec.id, ownerId = { null }, hasSignedInUser = true)

    override val contentState: StateFlow<AccountScreenState> = MutableStateFlow(preloadedState)

    /**
     * Fixed at false for the whole life of the component.
     */
    override val busy: StateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Lazy, so AccountStateStore is only built if a screen actually reads skillRpc.
     */
    override val skillRpc: SkillRpcClient by lazy {
      SkillRpcClient(AccountStateStore(flavorSpec))
    }

    /**
     * Built eagerly in the constructor from the given factory, using the caller's scope and
     * strings.
     */
    override val purchaseFlow: PurchaseFlow = purchaseConfig.createFlow(scope, strings)

    // User actions are ignored in render fixtures.
    override fun onBackClicked() = Unit

    override fun onThemeModeSelected(themeMode: ThemeMode?) = Unit

    override fun onNavigationOptInChanged(enabled: Boolean) = Unit

    override fun onSignInClicked() = Unit

    override fun onSignOutClicked() = Unit

    override fun onPublishedPurchaseSeamChanged(seam: String) = Unit

    override fun onManageSubscriptionRequested(userId: String) = Unit

    override fun onAssistedPriorPreferenceChanged(enabled: Boolean) = Unit

    override fun onUpgradeRequested() = Unit

    /**
     * Does nothing even though restoreWiringAvailable is true in both purchase configurations.
     */
    override fun onRestorePurchasesClicked() = Unit

    override fun onRefreshContentRequested() = Unit

    override fun onOpenPrivacyPolicy() = Unit

    override fun onOpenTerms() = Unit

    override fun onContactSupport() = Unit
  }

  /**
   * A store-channel resolver that accepts every purchase as pending and then always resolves it as
   * failed, so the purchase flow ends on its error path.
   */
  private class AppStoreOffer(
      private val strings: StringResolver,
  ) : NeededResultPanelResolver {
    override val channel: PurchaseChannel = PurchaseChannel.APP_STORE

    /**
     * Throws, so a flow using this resolver cannot get a catalog from it.
     */
    override suspend fun fetchCatalog(): BillingCatalogResponse? = error("render fixture: no store offer")

    /**
     * No localized price is supplied for any plan.
     */
    override suspend fun localizedPrices(plans: List<BillingPlan>): Map<String, String> = emptyMap()

    /**
     * Every product id is reported as available.
     */
    override suspend fun checkAvailability(productId: String): Boolean = true

    /**
     * Returns Pending whatever the plan or autoRenew flag; the final result is only produced by
     * outcome().
     */
    override suspend fun purchase(
        plan: BillingPlan,
        autoRenew: Boolean,
    ): PurchaseResult.Pending = PurchaseResult.Pending

    override suspend fun outcome(): PurchaseOutcome {
      // Always reports the purchase as belonging to another account.
      val msg =
          strings.resolve(
              otherAccountErrorFor(channel),
              flavorSpec.displayName,
          )
      // The message is resolved from the channel's other-account error key, with the flavor's
      // display name as its argument.
      return PurchaseOutcome.Failed(msg, FailureReason.OTHER_ACCOUNT)
    }

    /**
     * Reports OPENED without opening anything.
     */
    override suspend fun openManagement(): StoreSheetResult = StoreSheetResult.OPENED
  }

  private object NoServerStoreCatalog : CatalogSource {
    /**
     * error() throws IllegalStateException, so the nullable return type never actually yields
     * null.
     */
    override suspend fun fetchCatalog(): BillingCatalogResponse? = error("render fixture: no server")
  }

  // Review account: fixed account id, everything else as [NoServerBilling].
  private object ReviewAccountBilling : BillingBackend by NoServerBilling {
    /**
     * Delegation via "by NoServerBilling" means every method not overridden here throws or returns
     * null exactly as NoServerBilling does.
     */
    override fun accountId(): String = "review-account"

    /**
     * Returns at once; timeoutMillis is ignored.
     */
    override suspend fun awaitAccountId(timeoutMillis: Long): String? = "review-account"
  }

  private object NoServerCatalog : CatalogSource {
    /**
     * Behaves the same as NoServerStoreCatalog; this one backs the default purchaseConfig.
     */
    override suspend fun fetchCatalog(): BillingCatalogResponse? = error("render fixture: no server")
  }

  /** Billing backend without a server: no account, every server call throws. */
  private object NoServerBilling : BillingBackend {
    override fun accountId(): String? = null

    /**
     * Rejects every token, null included.
     */
    override fun acceptsToken(presentedToken: String?): Boolean = false

    /**
     * Returns null at once whatever the timeout, matching accountId().
     */
    override suspend fun awaitAccountId(timeoutMillis: Long): String? = null

    /**
     * error() throws IllegalStateException, so these nullable server calls never return null or a
     * response.
     */
    override suspend fun fetchCatalog(): BillingCatalogResponse? = error("render fixture: no server")

    override suspend fun checkout(
        productId: String,
        consentGiven: Boolean,
    ): BillingCheckoutResponse? = error("render fixture: no server")

    /**
     * Throws, so entitlements can never be refreshed through this backend.
     */
    override suspend fun refreshEntitlements(): EntitlementRefreshResponse? = error("render fixture: no server")

    override suspend fun fetchBudgetStatus(): BudgetStatusResponse? = error("render fixture: no server")

    /**
     * Throws like the other server calls, so no refresh response is ever applied to a user.
     */
    override suspend fun applyEntitlements(
        response: EntitlementRefreshResponse,
        userId: String,
    ) = error("render fixture: no server")
  }
}
