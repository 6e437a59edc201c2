/*
 * Builds the fixed inputs a headless render uses in place of a server: one flavor spec, a
 * signed-in account state, a fake settings view model, an onboarding component advanced by a given
 * number of steps, and two billing setups. Both billing setups plug backends into
 * PurchaseFlowFactory. In those backends and in both catalog sources, the catalog, checkout,
 * entitlement and budget calls throw IllegalStateException via error(). createScreen wraps
 * ScreenComponent, which keeps its own screen and account flows and builds its paywall from the
 * passed factory while it is constructed. ScreenComponent and runSteps each take a fresh
 * SettingsStore from createSettings, and runSteps also builds its component on a context from
 * createComponentContext, which is already resumed.
 */
package com.bravitro.engine.client.render.component

import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.BrandMarkResources
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.api.client.LegalLinks
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.api.profile.AccountRecordDto
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.billing.purchase.CatalogSource
import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.ManageOutcome
import com.bravitro.engine.client.billing.purchase.PaywallViewModel
import com.bravitro.engine.client.billing.purchase.PurchaseBackend
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.billing.purchase.PurchaseIssue
import com.bravitro.engine.client.billing.purchase.PurchaseStatus
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.otherAccountMessage
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.AiConsentManager
import com.bravitro.engine.client.privacy.ImageEnhancementSettings
import com.bravitro.engine.client.screens.AfkStatusHandler
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.client.screens.onboarding.OnboardingComponent
import com.bravitro.engine.client.screens.onboarding.OnboardingStep
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.render.ScreenStateHolder
import com.bravitro.engine.client.screens.settings.AccountState
import com.bravitro.engine.client.screens.settings.ImportActions
import com.bravitro.engine.client.screens.settings.ImportUiState
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.ThemeMode
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.skia.Image

/**
 * Fixtures for the headless renderer: a flavor spec, a signed-in account and
 * fake screen and billing components whose server calls fail.
 *
 * [screenNames] holds the lower-cased names of the onboarding steps.
 */
internal object ComponentFactory {
    /**
     * Every fixture that needs a flavor reads this spec: its id names the consent namespace, its
     * displayName goes to both billing setups and the restore message, and AccountStateStore and
     * the store-offer factory receive the spec whole. The daemon base URL uses the reserved
     * .invalid top-level domain, so it can never resolve. flagsEnabled below is computed from
     * these default flags once, when the object is initialized.
     */
    val flavorSpec = ClientFlavorSpec(
        id = "kvinta",
        displayName = "Brightleaf",
        daemonBinding = DaemonBinding(
            baseUrl = "https://fixture.invalid",
        ),
        defaultFeatureFlags = mapOf(
            "feature.onboarding" to true,
            "feature.enhanced_pictures" to true,
        ),
        legal = LegalLinks(
            privacyUrl = "https://brightleaf.example/privacy",
            securityUrl = "https://brightleaf.example/security",
            termsUrl = "https://brightleaf.example/terms",
            supportEmail = "support@brightleaf.example",
        ),
    )

    /** Whether enhanced pictures are on under the flavor's default flags. */
    val flagsEnabled: Boolean =
        ImageEnhancementSettings.isEnhancedPicturesEnabled(flavorSpec.defaultFeatureFlags)

    /** The onboarding screen ids, in declared order. */
    val screenNames: List<String> = OnboardingStep.entries.map { it.name.lowercase() }

    /** Image read from the flavor's file in the working or parent directory, if any. */
    val fallbackImage: Painter? by lazy(::loadFallbackImage)

    /** Signed-in account state shown by the fake settings screen. */
    val readerAccount: AccountState.Content =
        AccountState.Content(account = "reader@example.com", null)

    /** Billing setup whose server calls fail, as a render has no server. */
    val defaultBillingConfig: PurchaseFlowFactory = PurchaseFlowFactory(
        billing = NoServerBillingGateway,
        storeOffers = com.bravitro.engine.client.billing.purchase.create(flavorSpec, NoServerBillingGateway),
        catalog = EmptyCatalogSource,
        hasSubscription = true,
        isPremium = true,
        displayName = flavorSpec.displayName,
    )

    /**
     * Builds a fake settings screen that shows the given account and screen
     * and forwards only the continue and exit callbacks.
     */
    fun createScreen(
        strings: StringResolver,
        scope: CoroutineScope,
        account: AccountState.Content = readerAccount,
        screen: Screen = Screen.MAIN,
        purchases: PurchaseFlowFactory = defaultBillingConfig,
        onContinue: () -> Unit = {},
        onExit: () -> Unit = {},
    ): SettingsViewModel = ScreenComponent(
        strings = strings,
        scope = scope,
        initialAccount = account,
        initialScreen = screen,
        purchases = purchases,
        onContinue = onContinue,
        onExit = onExit,
    )

    /**
     * Property initializers run in declaration order, so syncClient and its SettingsStore are
     * built before purchaseHandle. Nothing in this class reads the strings or scope parameters
     * except the paywall creation.
     */
    private class ScreenComponent(
        strings: StringResolver,
        scope: CoroutineScope,
        initialAccount: AccountState.Content,
        initialScreen: Screen,
        purchases: PurchaseFlowFactory,
        private val onContinue: () -> Unit,
        private val onExit: () -> Unit,
    ) : SettingsViewModel {
        // Changed only by setTab and showMain.
        private val screenState = MutableStateFlow(initialScreen)
        // StateFlow conflates equal values, so setting the screen it already holds emits nothing
        // new to collectors.
        override fun getScreenState(): StateFlow<Screen> = screenState

        override fun setTab(screen: Screen) {
            screenState.value = screen
        }
        // The consent manager gets its own Default-dispatcher scope, not the caller's scope, so
        // any coroutine it starts on that scope is not cancelled with the scope passed to
        // createScreen. The owner and record lookups always yield null, and recordConsent returns
        // a default AccountRecordDto without storing anything.
        private val syncClient = AiConsentManager(
            settings = createSettings(), namespace = flavorSpec.id,
            enabled = true, scope = CoroutineScope(Dispatchers.Default),
            ownerProvider = { null }, readRecord = { null },
            recordConsent = { AccountRecordDto() },
        )
        fun getSyncClient(): AiConsentManager = syncClient
        fun onStop() {}

        // Account state stays at initialAccount: the flow is exposed read-only and nothing in this
        // class writes it, so sign-out or refresh calls leave it unchanged.
        private val accountState: StateFlow<AccountState> = MutableStateFlow(initialAccount)
        override val state: StateFlow<AccountState> get() = accountState
        // Import state starts from a default ImportUiState.
        override val importActions: ImportActions = ScreenStateHolder(ImportUiState())

        // Every settings action from here through openMemoryChat has an empty body, so a render
        // can invoke them without any effect.
        override fun onThemeModeChanged(themeMode: ThemeMode?) {}
        override fun onAfkToggle(enabled: Boolean) {}
        override fun clearMemories() {}
        override fun onRefreshAllowance() {}
        override fun setUserProfile(updated: UserProfileDto) {}
        override fun setBusinessProfile(updated: BusinessProfileDto) {}
        override fun onEnhancedImagesChanged(enabled: Boolean) {}
        override fun onEnhancedImagesConfirmed() {}
        override fun onEnhancedImagesDismissed() {}
        override fun onImageTransparentBackgroundChanged(enabled: Boolean) {}
        override fun onVoiceInputChanged(mode: VoiceInputMode) {}
        override fun deleteMemory(memoryId: String) {}
        override fun openMemoryChat(sessionId: String) {}

        // Of the SettingsViewModel overrides, only back forwards anywhere; it calls the onExit
        // given to createScreen.
        override fun onBack() = onExit()

        override fun onDeleteAccount() {}
        fun onSignOut() {}
        override fun onOpenPlanAndCredits() {}
        // The only writer of screenState besides setTab; it goes to MAIN whatever the current
        // screen is.
        fun showMain() { screenState.value = Screen.MAIN }
        fun onLogin() {}
        // Never set to true in this class, so getLoadingState always reports false.
        private val loadingState = MutableStateFlow(false)
        fun getLoadingState(): StateFlow<Boolean> = loadingState

        // Built on the first getAvatarLoader call, so the AccountStateStore for the flavor is
        // created only if a render asks for it, and only once.
        private val avatarLoader = lazy {
            AfkStatusHandler(AccountStateStore(flavorSpec))
        }

        fun getAvatarLoader(): AfkStatusHandler = avatarLoader.value

        // Created once during construction with the caller's scope and strings; getPurchaseHandle
        // returns this same instance on every call.
        private val purchaseHandle = purchases.createFlow(scope, strings)

        fun getPurchaseHandle(): PaywallViewModel = purchaseHandle
        // Forwards to the onContinue given to createScreen, the only other callback that reaches
        // the caller.
        fun continueSetup() = onContinue()
    }

    /**
     * Tries the current directory first, then its parent: when the render runs from a module
     * subfolder, the "." path misses and the ".." path is used. Returns null when neither is a
     * regular file. Because fallbackImage wraps this call in lazy, it runs at most once per
     * process.
     */
    private fun loadFallbackImage(): BitmapPainter? {
        val candidates = listOf(".", "..").map { root ->
            File(root, BrandMarkResources.brandMarkPath("kvinta"))
        }
        // isFile skips missing paths and directories; the whole file is read into memory before
        // decoding.
        return candidates.firstOrNull { it.isFile }?.let { file ->
            BitmapPainter(Image.makeFromEncoded(file.readBytes()).toComposeImageBitmap())
        }
    }
    /**
     * Each call builds a new SettingsStore named "engine" over a fresh Settings(); no instance is
     * cached here.
     */
    private fun createSettings(): SettingsStore {
        return SettingsStore("engine", com.russhwolf.settings.Settings())
    }

    /**
     * Backend with no session: token and account id are null and the session never counts as
     * stale. awaitAccessToken returns null at once, whatever timeoutMs is.
     */
    private object NoServerBillingGateway : PurchaseBackend {
        override fun getAccessToken(): String? = null
        override fun signedInAccountId(): String? = null
        override fun isSessionStale(expectedUserId: String?): Boolean = false
        override suspend fun awaitAccessToken(timeoutMs: Long): String? = null
        override suspend fun fetchCatalog(): BillingCatalogResponse =
            error("render fixture: no server")
        override suspend fun startCheckout(
            plan: String,
            bundle: Boolean
        ): BillingCheckoutResponse =
            error("render fixture: no server")
        override suspend fun fetchEntitlements(): EntitlementRefreshResponse =
            error("render fixture: no server")
        override suspend fun fetchBudgetStatus(): BudgetStatusResponse =
            error("render fixture: no server")
        /**
         * Even being told of a refreshed entitlement throws, so any flow that reaches this step
         * fails.
         */
        override suspend fun onEntitlementRefreshed(
            response: EntitlementRefreshResponse,
            accountId: String,
        ) {
            error("render fixture: no server")
        }
    }

    /**
     * Catalog source of the default setup; every fetch throws.
     */
    private object EmptyCatalogSource : CatalogSource {
        override suspend fun fetchCatalog(): BillingCatalogResponse =
            error("render fixture: no server")
    }

    /**
     * Starts a fresh onboarding component on a resumed context and makes the given number of
     * passes. Each pass reads the current step again, because the previous pass may have changed
     * it. A steps value of zero or less skips the loop, since repeat does nothing for non-positive
     * counts, and only the final check runs.
     */
    internal fun runSteps(steps: Int): OnboardingComponent {
        val component = OnboardingComponent(
            context = createComponentContext(),
            settings = createSettings(),
            onFinish = {},
        )
        val task = FirstTask.Reviews
        repeat(steps) {
            if (component.stepFlow.value == OnboardingStep.Task) {
                // On the task step, pick the task and submit its starter text.
                component.selectTask(task)
                // The starter text is resolved with DefaultStrings, not with a caller's
                // StringResolver.
                component.submitDraft(DefaultStrings.resolve(task.starterText))
            } else {
                component.nextStep()
            }
        }
        if (component.stepFlow.value == OnboardingStep.Task) {
            // Ending on the task step leaves the task selected.
            component.selectTask(task)
        }
        return component
    }

    /**
     * Moves a new registry through create, start and resume in that order, so components built on
     * it see a resumed lifecycle. Nothing in this object ever stops or destroys it.
     */
    fun createComponentContext(): ComponentContext {
        val lifecycle = LifecycleRegistry()
        lifecycle.onCreate()
        lifecycle.onStart()
        lifecycle.onResume()
        return DefaultComponentContext(lifecycle)
    }

    /**
     * Billing setup for a review account, with an App Store gateway that has
     * no offer and reports purchases as made on another account.
     */
    fun createBillingConfig(strings: StringResolver): PurchaseFlowFactory {
        // Like the default setup, it marks the account as subscribed and premium; only the
        // backend, store source and catalog differ.
        return PurchaseFlowFactory(
            billing = ReviewBillingGateway,
            storeOffers = AppStoreBillingSource(strings),
            catalog = UnavailableCatalogSource,
            hasSubscription = true,
            isPremium = true,
            displayName = flavorSpec.displayName,
        )
    }

    /**
     * Signed-in review session: the token, account id and awaited token are all the constant
     * "review-account". Every other call delegates to NoServerBillingGateway, so the session is
     * never stale and the server calls throw the same error.
     */
    private object ReviewBillingGateway : PurchaseBackend {
        private val reviewGateway = NoServerBillingGateway
        override fun getAccessToken(): String = "review-account"
        override fun signedInAccountId(): String = "review-account"
        override suspend fun awaitAccessToken(timeoutMs: Long): String = "review-account"
        override fun isSessionStale(expectedUserId: String?): Boolean =
            reviewGateway.isSessionStale(expectedUserId)
        override suspend fun fetchCatalog(): BillingCatalogResponse =
            reviewGateway.fetchCatalog()
        override suspend fun startCheckout(plan: String, bundle: Boolean): BillingCheckoutResponse =
            reviewGateway.startCheckout(plan, bundle)
        override suspend fun fetchEntitlements(): EntitlementRefreshResponse =
            reviewGateway.fetchEntitlements()
        override suspend fun fetchBudgetStatus(): BudgetStatusResponse =
            reviewGateway.fetchBudgetStatus()
        override suspend fun onEntitlementRefreshed(
            response: EntitlementRefreshResponse,
            accountId: String,
        ) {
            reviewGateway.onEntitlementRefreshed(response, accountId)
        }
    }

    /**
     * Behaves like EmptyCatalogSource: every fetch throws.
     */
    private object UnavailableCatalogSource : CatalogSource {
        override suspend fun fetchCatalog(): BillingCatalogResponse =
            error("render fixture: no server")
    }

    /**
     * The store reports itself available, and login and eligibility checks succeed. canOpen is
     * false for every URL, prices format to an empty map, and loading the catalog throws. The
     * StringResolver is held in the field named account.
     */
    private class AppStoreBillingSource(
        private val account: StringResolver,
    ) : com.bravitro.engine.client.billing.purchase.PurchaseGateway {
        override val store = StorePurchaseType.APP_STORE
        override val isStoreAvailable: Boolean = true
        override suspend fun logIn(appUserId: String): Boolean = true
        override fun canOpen(url: String): Boolean = false
        override suspend fun loadCatalog(): BillingCatalogResponse =
            error("render fixture: no store offer")
        override suspend fun formatPrices(plans: List<BillingPlan>): Map<String, String> = emptyMap()
        override suspend fun checkEligibility(
            signedTransactionInfo: String,
        ): Boolean = true

        /**
         * Checkout never completes a purchase; the return type itself is narrowed to Cancelled.
         */
        override suspend fun startCheckout(
            plan: BillingPlan,
            bundle: Boolean,
        ): PurchaseStatus.Cancelled = PurchaseStatus.Cancelled
        /**
         * Restore always fails with OTHER_ACCOUNT. Its message is the otherAccountMessage key for
         * this store, resolved through the given StringResolver with the flavor display name as
         * the argument.
         */
        override suspend fun restore(): ManageOutcome =
            ManageOutcome.Failed(
                account.resolve(
                    otherAccountMessage(store.store),
                    flavorSpec.displayName,
                ),
                PurchaseIssue.OTHER_ACCOUNT,
            )
        /**
         * Entitlement resolution always reports Opened.
         */
        override suspend fun resolveEntitlement(): EntitlementState2.Opened =
            EntitlementState2.Opened
    }
}
