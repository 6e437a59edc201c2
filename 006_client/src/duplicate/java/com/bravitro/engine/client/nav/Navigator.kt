package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.ObserveLifecycleMode
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.subscribe
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.ClientCoroutineContexts
import com.bravitro.engine.client.NamespacedSettings
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.TokenRefreshStatus
import com.bravitro.engine.client.auth.requireErrorHandler
import com.bravitro.engine.client.auth.requireStopAction
import com.bravitro.engine.client.billing.purchase.PurchaseComponent
import com.bravitro.engine.client.billing.purchase.PurchaseFactory
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.net.ClientSession
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.daily.DailyPictureComponent
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.EntitlementState
import com.russhwolf.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

/**
 * Root component hosting the app's navigation stack. Routes between screens based on
 * the injected auth and entitlement state.
 */
class Navigator(
    private val context: ComponentContext,
    private val spec: ClientFlavorSpec,
    private val authState: StateFlow<AuthState> = MutableStateFlow(AuthState.Anonymous),
    private val entitlementState: StateFlow<EntitlementState> = MutableStateFlow(EntitlementState.Unknown),
    private val authRefreshAction: (suspend () -> TokenRefreshStatus)? = null,
    private val authChallengeAction: (suspend () -> Boolean)? = null,
    private val onPaywallDismissed: () -> Unit = {},
    val purchaseManager: PurchaseFactory,
    private val settings: Settings = Settings(),
    private val onboardingFlow: StateFlow<Boolean> = MutableStateFlow(false),
    val onBack: () -> Unit = {},
    val paywallVisible: StateFlow<Boolean> = MutableStateFlow(false),
) : ComponentContext by context {

    // The tag includes spec.id, so log lines from different flavors can be told apart.
    private val logger = Logger.withTag("EngineRootComponent[${spec.id}]")

    // Every stack change goes through this navigation: each transformer gets the current list of
    // configurations and returns the whole new list, and childStack applies it.
    private val navigation = StackNavigation<Routes>()

    // True only when the flag map holds the Boolean true for this key; a missing key or a value of
    // any other type gives false.
    val isOnboardingEnabled: Boolean = spec.defaultFeatureFlags["feature.onboarding"] == true

    // The scope is tied to this component's lifecycle, so launched work is cancelled when the
    // component is destroyed. The SupervisorJob keeps one failed child coroutine from cancelling
    // the others.
    private val scope = context.coroutineScope(Dispatchers.Main + SupervisorJob() + ClientCoroutineContexts.scopeContext())
    // Set only by the signed-out branch of onOnboardingFinished. It is read and cleared by
    // consumeRefreshPending when the next SignIn child is created.
    private var refreshPending = false

    // Settings scoped to the "engine" namespace.
    private val preferences = NamespacedSettings("engine", settings)

    // Restored in init from the state keeper and updated by the error handler; a blank saved value
    // becomes null.
    private var navigationOwner: String? = null
        private set

    private val navigationOwnerFlow = MutableStateFlow<String?>(null)

    // Seeded from the persisted preference at construction. Later changes come from the stop
    // action (true) and clearTourAsked (false).
    private val tourAskedFlow = MutableStateFlow(preferences.getBoolean("first_screen.tour_asked", false))
    val tourAsked: StateFlow<Boolean> = tourAskedFlow.asStateFlow()

    // Onboarding is shown until its completion flag is set.
    private val initialRoute: Routes
        get() = if (!headerSet && isOnboardingEnabled &&
            !settings.getBoolean(ONBOARDING_READY_KEY, false)
        ) Routes.Onboarding(replay = false) else Routes.SignIn

    // The initial configuration is chosen once, from authState.value at construction. Anonymous
    // gets initialRoute, which is Onboarding or SignIn; any other state, including Error, gets
    // RouteRules.defaultRoute(spec). Both branches share the serializer and the factory, so a
    // saved stack is restored the same way whichever branch runs.
    val childStack: Value<ChildStack<Routes, NavAction>> =
        if (authState.value is AuthState.Anonymous) {
            context.childStack(
                source = navigation,
                serializer = Routes.serializer(),
                initialConfiguration = initialRoute,
                handleBackButton = true,
                childFactory = { routes, ctx -> createChild(routes, ctx) }
            )
        } else {
            context.childStack(
                source = navigation,
                serializer = Routes.serializer(),
                initialConfiguration = RouteRules.defaultRoute(spec),
                handleBackButton = true,
                childFactory = { routes, ctx -> createChild(routes, ctx) }
            )
        }

    // Starts empty and changes only through the error handler registered in init.
    private val headerFlow = MutableStateFlow("")
    val headerTitle: StateFlow<String> = headerFlow.asStateFlow()
    val navigationOwnerState: StateFlow<String?> = navigationOwnerFlow.asStateFlow()

    // Read by initialRoute, which also runs while childStack is being initialized above. At that
    // point this field still holds its default value, false. Once true, onboarding is never chosen
    // as the initial route again.
    private var headerSet = false
    // Set when an entitlement challenge is deferred because SessionDetail is on screen. The stack
    // subscriber re-runs the challenge when the stack next moves away from SessionDetail.
    private var dailyPicturePending = false
    // When true and Home becomes active, the subscriber clears it and checks entitlement once.
    private var tourPending = false
    // Single-flight guard for [onAuthChallenge].
    private var challengeRunning = false
    // Set on an explicit skip; cleared when a route moves forward past the gate.
    private var paywallDismissed = false
    // Single-flight guard for the entitlement challenge.
    private var entitlementChallengeActive = false

    init {
        // The saved value is a non-null String, so a null owner comes back as the empty string
        // written below. takeIf turns that back into null; for example, "" maps to null while
        // "Main" stays "Main".
        val savedOwner = stateKeeper.consume("navigation-owner", String.serializer())
        navigationOwner = savedOwner?.takeIf { it.isNotBlank() }

        // The supplier stores the empty string for null, because the serializer only accepts a
        // non-null String.
        stateKeeper.register("navigation-owner", String.serializer()) {
            navigationOwner ?: ""
        }

        // When the handler fires with a title, the header updates at once and headerSet stops
        // initialRoute from choosing onboarding. The owner is published later, from the coroutine,
        // and it reads headerFlow again, so a title that arrives in between wins.
        requireErrorHandler { title ->
            headerFlow.value = title
            headerSet = true
            scope.launch {
                val owner = headerFlow.value
                navigationOwner = owner
                navigationOwnerFlow.value = owner
            }
        }
        // This updates only the in-memory flow; the value persisted under
        // "first_screen.tour_asked" is not written here.
        requireStopAction { tourAskedFlow.value = true }

        // Runs on each stack change while the component is between create and destroy. The
        // branches are exclusive and their order sets priority: a gate or SignIn first, then the
        // tour check on Home, then a deferred challenge.
        childStack.subscribe(lifecycle, ObserveLifecycleMode.CREATE_DESTROY) { stack ->
            val active = stack.active.configuration
            // With sign-in or the gate active, a deferred challenge has nothing left to do, so it
            // is dropped.
            if (active is Routes.SignIn || active is Routes.UpgradeRequired) {
                dailyPicturePending = false
                // An upgrade gate left as the only screen closes once access is granted.
                if (active is Routes.UpgradeRequired && stack.backStack.isEmpty() &&
                    authState.value is AuthState.SignedIn && entitlementState.value.hasAccess
                ) {
                    // For example, a stack of only [UpgradeRequired], seen after the user is
                    // signed in with access, becomes [Home] through dismissUpgrade.
                    scope.launch { dismissUpgrade() }
                }
            } else if (tourPending && active is Routes.Home) {
                // Cleared before checking, so the tour check runs at most once per time the flag
                // is set.
                tourPending = false
                if (authState.value is AuthState.SignedIn) {
                    val entitlement = entitlementState.value
                    // Only a resolved entitlement without access triggers the gate; while it is
                    // Unknown nothing happens.
                    if (entitlement.isResolved && !entitlement.hasAccess) {
                        scope.launch { onEntitlementChallenge() }
                    }
                }
            } else if (dailyPicturePending && active !is Routes.SessionDetail) {
                // The flag is cleared before the call. onEntitlementChallenge now sees no
                // SessionDetail, so it proceeds instead of deferring again.
                dailyPicturePending = false
                scope.launch { onEntitlementChallenge() }
            }
        }

        scope.launch {
            // This holds the previous auth state across emissions, so the collector can tell when
            // the kind of auth state changes.
            var previousAuth: AuthState? = null
            // The combined flow emits when either the auth or the entitlement state changes, but
            // only a change in the auth state's class leads to routing.
            combine(authState, entitlementState) { auth, entitlement -> auth to entitlement }
                .collect { (auth, entitlement) ->
                    val before = previousAuth
                    previousAuth = auth
                    // Route only when the kind of auth state changes.
                    if (before == null || before::class == auth::class) return@collect
                    // Access is checked before resolution, so a resolved entitlement with access
                    // goes Home. SignedIn with an unresolved entitlement matches no branch and
                    // leaves the stack as it is.
                    when {
                        auth is AuthState.SignedIn && entitlement.hasAccess ->
                            navigation.navigate(transformer = { listOf(Routes.Home) }, onComplete = { _, _ -> })
                        auth is AuthState.SignedIn && entitlement.isResolved ->
                            navigation.navigate(
                                transformer = { listOf(Routes.UpgradeRequired(reason = null)) },
                                onComplete = { _, _ -> })
                        // Any state other than SignedIn resets to initialRoute, which is
                        // onboarding when it is enabled and not yet completed and no header has
                        // been set.
                        auth !is AuthState.SignedIn ->
                            navigation.navigate(transformer = { listOf(initialRoute) }, onComplete = { _, _ -> })
                    }
                }
        }
    }

    /** Resets the tour prompt flag. */
    fun clearTourAsked() {
        tourAskedFlow.value = false
        // Removing the key makes the next construction read the default, false.
        preferences.remove("first_screen.tour_asked")
    }

    // Read-and-clear: only the first SignIn child created after it was set sees true, and later
    // SignIn children get false.
    private fun consumeRefreshPending(): Boolean {
        val wasPending = refreshPending
        refreshPending = false
        return wasPending
    }

    // --- Child configurations ---

    sealed interface NavAction {
        class SignInChild(val isCreateAccount: Boolean) : NavAction
        class HomeChild(val context: ComponentContext) : NavAction

        /**
         * Built only from Routes.SessionDetail by createChild. The defaults apply only to direct
         * construction, since createChild passes every field.
         */
        class SessionDetailChild(
            val sessionId: String,
            val projectName: String?,
            val isReadOnly: Boolean,
            val context: ComponentContext,
            val hasOpenFiles: Boolean = false,
            val mediaOperationId: String? = null,
            val isMediaImage: Boolean = true,
            val projectId: String? = null,
        ) : NavAction

        data object OfflineChild : NavAction {
            /**
             * A readable name for logs, in place of the default data object text.
             */
            override fun toString(): String = "Offline"
        }
        class ProjectsListChild(val context: ComponentContext) : NavAction
        class ProjectDetailChild(val projectId: String, val context: ComponentContext) : NavAction
        class HooksListChild(val context: ComponentContext) : NavAction
        class SettingsChild(val context: ComponentContext) : NavAction
        class PrivacyChild(val section: String?) : NavAction
        class UserKeyChild(val context: ComponentContext) : NavAction
        class LocalFilePreviewChild(val absolutePath: String, val name: String) : NavAction
        class SkillsChild(val context: ComponentContext) : NavAction
        class ProjectSkillsChild(
            val projectId: String,
            val projectName: String,
            val context: ComponentContext
        ) : NavAction
        class AllFilesChild(val context: ComponentContext) : NavAction
        class ArtifactDetailChild(
            val artifactId: String,
            val sessionId: String?,
            val projectName: String?,
            val context: ComponentContext,
            val projectId: String? = null,
        ) : NavAction
        class OnboardingChild(val isReplay: Boolean, val context: ComponentContext) : NavAction

        class UpgradeRequiredChild(
            val reason: String?,
            val context: ComponentContext,
            private val purchaseManager: PurchaseFactory,
        ) : NavAction {
            /**
             * Cached so that repeated calls from the UI share one PurchaseComponent for the life
             * of this child.
             */
            private var component: PurchaseComponent? = null

            /**
             * The first call creates and keeps the component. Later calls return it and ignore the
             * strings they are given.
             */
            fun component(strings: StringResolver): PurchaseComponent =
                component ?: PurchaseComponent(context, purchaseManager, strings).also { component = it }
        }

        class DailyPictureChild(
            val context: ComponentContext,
            private val purchaseManager: PurchaseFactory,
            private val onNoPicture: () -> Unit
        ) : NavAction {
            /**
             * Cached in the same way as in UpgradeRequiredChild; onNoPicture is handed to the
             * component unchanged.
             */
            private var component: DailyPictureComponent? = null

            /**
             * Only the first call's client, strings and queue are used; later calls return the
             * cached component.
             */
            fun component(
                rpcClient: AccountStateStore,
                strings: StringResolver,
                queue: MediaGenerationRecord,
            ): DailyPictureComponent =
                component ?: DailyPictureComponent(
                    context,
                    rpcClient,
                    purchaseManager,
                    strings,
                    queue,
                    onNoPicture
                ).also { component = it }
        }
    }

    // childStack calls this for each configuration that needs a child instance. The when is an
    // expression with no else branch, so every Routes case needs its own branch here.
    private fun createChild(
        config: Routes,
        context: ComponentContext
    ): NavAction = when (config) {
        // Consumes the pending flag, so a SignIn reached right after onboarding can open in
        // account-creation mode.
        Routes.SignIn -> NavAction.SignInChild(isCreateAccount = consumeRefreshPending())
        Routes.Home -> NavAction.HomeChild(context)
        is Routes.SessionDetail -> NavAction.SessionDetailChild(
            config.sessionId,
            config.projectName,
            config.readOnly,
            context,
            hasOpenFiles = config.openFiles,
            mediaOperationId = config.mediaOperationId,
            isMediaImage = config.mediaIsImage,
            projectId = config.projectId,
        )
        // Offline carries no per-screen state, so every Offline entry shares the single object.
        Routes.Offline -> NavAction.OfflineChild
        Routes.ProjectsList -> NavAction.ProjectsListChild(context)
        is Routes.ProjectDetail -> NavAction.ProjectDetailChild(config.projectId, context)
        Routes.HooksList -> NavAction.HooksListChild(context)
        Routes.Settings -> NavAction.SettingsChild(context)
        is Routes.Privacy -> NavAction.PrivacyChild(config.section)
        Routes.UserKey -> NavAction.UserKeyChild(context)
        is Routes.UpgradeRequired -> NavAction.UpgradeRequiredChild(config.reason, context, purchaseManager)
        // When the daily picture screen reports there is no picture, dismissDailyPicture either
        // trims back to an existing gate or opens one.
        Routes.DailyPicture -> NavAction.DailyPictureChild(
            context, purchaseManager, onNoPicture = { dismissDailyPicture() }
        )
        is Routes.LocalFilePreview -> NavAction.LocalFilePreviewChild(config.absolutePath, config.name)
        Routes.Skills -> NavAction.SkillsChild(context)
        is Routes.ProjectSkills -> NavAction.ProjectSkillsChild(config.projectId, config.projectName, context)
        Routes.AllFiles -> NavAction.AllFilesChild(context)
        is Routes.ArtifactDetail -> NavAction.ArtifactDetailChild(
            config.artifactId,
            config.sessionId,
            config.projectName,
            context,
            config.projectId,
        )
        is Routes.Onboarding -> NavAction.OnboardingChild(config.replay, context)
    }

    // --- Auth + entitlement transitions ---

    /**
     * Auth challenge: tries a refresh; if it is refused or unavailable while signed out
     * or in error, returns to SignIn.
     */
    fun onAuthChallenge() {
        // Single-flight: a second call while a refresh is running is dropped, not queued.
        if (challengeRunning) return
        challengeRunning = true
        scope.launch {
            try {
                // A missing refresh action leaves refreshed null and is treated like a refusal
                // below.
                val refreshed = authRefreshAction?.invoke()
                val currentAuth = authState.value
                logger.i { "onAuthChallenge: refresh=$refreshed state=${currentAuth::class.simpleName}" }
                // Only a refusal or a missing action can route. Even then, a SignedIn state stays
                // put; only Anonymous or Error states go back to SignIn.
                if (refreshed == TokenRefreshStatus.REFUSED || authRefreshAction == null) {
                    if (currentAuth is AuthState.Anonymous || currentAuth is AuthState.Error) {
                        navigation.navigate(transformer = { listOf(Routes.SignIn) }, onComplete = { _, _ -> })
                    }
                }
            } finally {
                // The finally block resets the guard even when the refresh throws or the coroutine
                // is cancelled, so later challenges are not blocked.
                challengeRunning = false
            }
        }
    }

    fun openPrivacy(section: String? = null) {
        val privacy = Routes.Privacy(section)
        // Removing the first equal entry and then appending it moves an already-open Privacy entry
        // for the same section to the top, instead of adding a second copy.
        navigation.navigate(
            transformer = { stack -> stack - privacy + privacy },
            onComplete = { _, _ -> },
        )
    }

    // --- Onboarding transitions ---

    /**
     * Marks onboarding as completed and routes onward based on the auth and entitlement state.
     */
    fun onOnboardingFinished(replay: Boolean, pendingRefresh: Boolean) {
        // Persisted before routing, so any later initialRoute, such as one from a sign-out, no
        // longer picks onboarding.
        settings.putBoolean(ONBOARDING_READY_KEY, true)
        clearTourAsked()
        val entitlement = entitlementState.value
        when {
            // A replay with screens beneath returns to the root; for example, [Home, Settings,
            // Onboarding] becomes [Home].
            replay && childStack.value.backStack.isNotEmpty() ->
                navigation.navigate(
                    transformer = { stack -> stack.take(1) },
                    onComplete = { _, _ -> })
            // The same ordering as the auth collector in init: access goes Home, a resolved
            // entitlement without access gets the gate.
            authState.value is AuthState.SignedIn && entitlement.hasAccess ->
                navigation.navigate(transformer = { listOf(Routes.Home) }, onComplete = { _, _ -> })
            authState.value is AuthState.SignedIn && entitlement.isResolved ->
                navigation.navigate(
                    transformer = { listOf(Routes.UpgradeRequired(reason = null)) },
                    onComplete = { _, _ -> })
            else -> {
                // Consumed when createChild builds the next SignIn child.
                refreshPending = pendingRefresh
                navigation.navigate(transformer = { listOf(Routes.SignIn) }, onComplete = { _, _ -> })
            }
        }
    }

    // --- Entitlement challenge ---

    /** Back action for the Upgrade gate; null when there is nothing to go back to. */
    fun getBackAction(): (() -> Unit)? =
        if (childStack.value.backStack.isNotEmpty()) {
            {
                // paywallDismissed then suppresses non-replay challenges until navigateTo,
                // replaceTop or popToHome clears it.
                onPaywallDismissed()
                paywallDismissed = true
                popBack()
            }
        } else null

    // Used only to defer non-replay entitlement challenges while a session is on screen.
    private fun isSessionDetailActive(): Boolean =
        childStack.value.active.configuration is Routes.SessionDetail

    /**
     * Handles a refused entitlement: opens the upgrade gate unless it is already in the stack,
     * was dismissed by the user, or is deferred while a session is on screen.
     */
    fun onEntitlementChallenge(
        replay: Boolean = false,
        reason: ClientSession = ClientSession.NO_SUBSCRIPTION,
    ) {
        // The guards run in order, and the first that matches returns: SignIn, a gate anywhere in
        // the stack, Settings, a running challenge, a dismissed paywall, then SessionDetail. The
        // replay flag bypasses the Settings, dismissed and SessionDetail guards. The reason
        // parameter only appears in the log.
        val configuration = childStack.value.active.configuration
        if (configuration is Routes.SignIn) return
        // This checks the whole stack, not just the top, so a gate buried under other screens also
        // blocks a second one.
        if (hasUpgradeRequired()) {
            if (configuration !is Routes.UpgradeRequired) {
                logger.i { "onEntitlementChallenge: suppressed — the paywall is already in the stack" }
            }
            return
        }
        if (configuration is Routes.Settings && !replay) return
        if (entitlementChallengeActive) return
        if (paywallDismissed && !replay) {
            logger.i { "onEntitlementChallenge: suppressed — the user dismissed the paywall" }
            return
        }
        // The challenge is deferred, not dropped: the stack subscriber re-runs it once
        // SessionDetail is no longer active.
        if (isSessionDetailActive() && !replay) {
            dailyPicturePending = true
            logger.i { "onEntitlementChallenge: refused mid-session → leaving the run on screen" }
            return
        }
        entitlementChallengeActive = true
        scope.launch {
            try {
                // A missing action counts as not granted, so the gate is pushed.
                val granted = authChallengeAction?.invoke() == true
                logger.i { "onEntitlementChallenge: reason=$reason granted=$granted" }
                // The stack is re-checked after the suspend point, because a gate may have been
                // pushed while the action ran.
                if (!granted && !hasUpgradeRequired()) {
                    // Only Expired gives a reason text; every other state pushes the gate with a
                    // null reason.
                    val reasonText = if (entitlementState.value is EntitlementState.Expired) "expired" else null
                    navigation.navigate(
                        transformer = { stack -> stack + Routes.UpgradeRequired(reason = reasonText) },
                        onComplete = { _, _ -> },
                    )
                }
            } finally {
                // Reset in finally so an exception or cancellation cannot leave challenges
                // blocked.
                entitlementChallengeActive = false
            }
        }
    }

    // This looks at every entry, active and back stack, unlike checks that test only the active
    // configuration.
    private fun hasUpgradeRequired(): Boolean =
        childStack.value.items.any { it.configuration is Routes.UpgradeRequired }

    /** Pushes [config] and clears the paywall-dismissed flag. */
    fun navigateTo(config: Routes) {
        // Moving forward clears the dismissal, so the paywall can be offered again.
        paywallDismissed = false
        navigation.navigate(
            transformer = { stack -> stack + config },
            onComplete = { _, _ -> }
        )
    }

    // Swaps the top entry; a one-entry stack such as [Home] becomes [config].
    fun replaceTop(config: Routes) {
        paywallDismissed = false
        navigation.navigate(
            transformer = { stack -> stack.dropLast(1) + config },
            onComplete = { _, _ -> }
        )
    }

    fun popBack() {
        navigation.navigate(
            transformer = { stack -> stack.dropLast(1) },
            onComplete = { _, _ -> }
        )
    }

    /** System back: closes the Upgrade gate when it is shown, otherwise pops when a screen lies beneath. */
    fun handleBack() {
        // On a gate with an empty back stack, getBackAction returns null and back does nothing, so
        // a root gate cannot be closed this way.
        if (childStack.value.active.configuration is Routes.UpgradeRequired) getBackAction()?.invoke()
        else if (childStack.value.backStack.isNotEmpty()) popBack()
    }

    fun dismissUpgrade() {
        // This does nothing unless the gate is the active screen.
        if (childStack.value.active.configuration !is Routes.UpgradeRequired) return
        // A gate that is the only screen is replaced by Home; otherwise it is popped to reveal the
        // screen beneath.
        if (childStack.value.backStack.isEmpty()) {
            navigation.navigate(transformer = { listOf(Routes.Home) }, onComplete = { _, _ -> })
        } else {
            navigation.navigate(transformer = { stack -> stack.dropLast(1) }, onComplete = { _, _ -> })
        }
    }

    /** Replaces the whole stack with [config]. */
    fun pushRoute(config: Routes) {
        navigation.navigate(
            transformer = { listOf(config) },
            onComplete = { _, _ -> },
        )
    }

    fun dismissDailyPicture() {
        // Dismissal only applies while the daily picture is active.
        if (childStack.value.active.configuration !is Routes.DailyPicture) return
        val upgradeNeeded = childStack.value.backStack
            .any { it.configuration is Routes.UpgradeRequired }
        if (upgradeNeeded) {
            // Trims back to the last gate; for example, [Home, UpgradeRequired, DailyPicture]
            // becomes [Home, UpgradeRequired].
            navigation.navigate(
                transformer = { stack -> stack.dropLastWhile { it !is Routes.UpgradeRequired } },
                onComplete = { _, _ -> },
            )
        } else {
            // With no gate below, the whole stack is replaced by a gate with no reason.
            navigation.navigate(
                transformer = { listOf(Routes.UpgradeRequired(reason = null)) },
                onComplete = { _, _ -> },
            )
        }
    }

    /** Pops back to Home when it is in the stack and no upgrade gate is open. */
    fun popToHome() {
        val stack = childStack.value
        // The guards keep the stack as it is when Home is already active, a gate is open anywhere
        // in the stack, or Home is absent.
        if (stack.active.configuration is Routes.Home) return
        if (stack.items.any { it.configuration is Routes.UpgradeRequired }) return
        if (stack.items.none { it.configuration is Routes.Home }) return
        paywallDismissed = false
        // Trims back to the last Home; for example, [Home, ProjectsList, ProjectDetail] becomes
        // [Home].
        navigation.navigate(
            transformer = { configs -> configs.dropLastWhile { it !is Routes.Home } },
            onComplete = { _, _ -> },
        )
    }

    /** Pushes [routes] after checking its auth and entitlement requirements. */
    fun validateAndPush(routes: Routes) {
        // The checks run in order: SignIn, then authentication, then entitlement, then the plain
        // push. SignIn always clears the whole stack instead of pushing.
        if (routes is Routes.SignIn) {
            logger.d { "validateAndPush: clearing stack to SignIn" }
            navigation.navigate(transformer = { listOf(Routes.SignIn) }, onComplete = { _, _ -> })
            return
        }
        if (RouteRules.requiresAuth(routes) && authState.value !is AuthState.SignedIn) {
            logger.w {
                "validateAndPush: unauthenticated push to ${routes::class.simpleName} — redirecting to SignIn"
            }
            navigation.navigate(transformer = { listOf(Routes.SignIn) }, onComplete = { _, _ -> })
            return
        }
        val entitlement = entitlementState.value
        // Without access, the requested route is not pushed at all; the user lands on the gate
        // instead.
        if (RouteRules.requiresEntitlement(routes) && !entitlement.hasAccess) {
            val reason = if (entitlement is EntitlementState.Expired) "expired" else null
            logger.w {
                "validateAndPush: no entitlement for ${routes::class.simpleName} ($reason) — routing to UpgradeRequired"
            }
            // An existing gate is revealed by trimming down to it, so at most one gate is ever in
            // the stack.
            if (hasUpgradeRequired()) {
                navigation.navigate(
                    transformer = { stack -> stack.dropLastWhile { it !is Routes.UpgradeRequired } },
                    onComplete = { _, _ -> },
                )
            } else {
                // Expired pushes the gate with the reason "expired"; any other state gives a null
                // reason.
                val upgrade = Routes.UpgradeRequired(reason)
                navigation.navigate(
                    transformer = { stack -> stack + upgrade },
                    onComplete = { _, _ -> },
                )
            }
            return
        }
        navigation.navigate(
            transformer = { stack -> stack + routes },
            onComplete = { _, _ -> },
        )
    }

    // ONBOARDING_READY_KEY is read through settings directly, not the "engine"-namespaced
    // preferences.
    companion object {
        /** Persistent onboarding completion flag. */
        private const val ONBOARDING_READY_KEY = "onboarding.completed.v2"
    }
}
