package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.replaceAll
import com.arkivanov.decompose.value.ObserveLifecycleMode
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.value.subscribe
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.engineExceptionHandler
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.SessionRefreshResult
import com.bravitro.engine.client.billing.purchase.PaywallComponent
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.SubscriptionState
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.screens.daily.DailyPictureComponent
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.EntitlementState
import com.russhwolf.settings.Settings
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

/**
 * Root component: a navigation stack of [Routes] gated by the host's auth and
 * entitlement flows.
 */
class EngineRootComponent(
    componentContext: ComponentContext,
    private val flavorSpec: ClientFlavorSpec,
    internal val authState: StateFlow<AuthState> = MutableStateFlow(AuthState.Anonymous),
    internal val entitlement: StateFlow<EntitlementState> = MutableStateFlow(EntitlementState.Unknown),
    /** Recovery tried on an auth challenge; `null` means the host has none. */
    internal val authRefresher: (suspend () -> SessionRefreshResult)? = null,
    /** Entitlement refresh used by the challenge handling; `null` means the host has none. */
    internal val entitlementRefresher: (suspend () -> Boolean)? = null,
    private val onDismiss: () -> Unit = {},
    val purchaseManager: PurchaseFlowFactory,
    private val settings: Settings = Settings(),
    internal val ready: StateFlow<Boolean> = MutableStateFlow(false),
) : ComponentContext by componentContext {

    internal val logger = Logger.withTag("EngineRootComponent[${flavorSpec.id}]")

    internal val navigation = StackNavigation<Routes>()

    // Main-thread scope tied to this component's lifecycle; children fail independently.
    private val scope = coroutineScope(
        Dispatchers.Main + SupervisorJob() + engineExceptionHandler,
    )

    /** First-run onboarding is enabled by the flavor's default feature flag. */
    val onboardingEnabled = flavorSpec.defaultFeatureFlags["feature.onboarding"] == true

    /** Engine-prefixed view of [settings]. */
    internal val settingsStore = SettingsStore("engine", settings)

    internal val stack = childStack(
        source = navigation,
        serializer = Routes.serializer(),
        initialConfiguration = if (authState.value is AuthState.Anonymous) {
            signedOutStartRoute()
        } else {
            startRoute(flavorSpec)
        },
        handleBackButton = true,
        childFactory = CreateChildReference(this),
    )

    /** The navigation owner, saved and restored through [stateKeeper]. */
    internal var ownerId: String? =
        stateKeeper.consume(SAVED_OWNER_KEY, String.serializer())?.takeIf { it.isNotBlank() }

    internal val ownerIdState = MutableStateFlow<String?>(ownerId)

    /** The current navigation owner as published through [ownerIdState]. */
    val ownerIdFlow: StateFlow<String?> = ownerIdState.asStateFlow()

    // The first screen's tour request, seeded from the persisted preference at construction.
    private val tourAskedFlow = MutableStateFlow(settingsStore.getBoolean(TOUR_ASKED_KEY, false))
    val tourAsked: StateFlow<Boolean> = tourAskedFlow.asStateFlow()

    /** Resets the tour prompt flag; removing the key makes the next construction read false. */
    fun clearTourAsked() {
        tourAskedFlow.value = false
        settingsStore.remove(TOUR_ASKED_KEY)
    }

    init {
        // Saved as an empty string when there is no owner; the consume above maps a blank value
        // back to null, so empty and absent restore the same way.
        stateKeeper.register(SAVED_OWNER_KEY, String.serializer()) { ownerId.orEmpty() }

        // Track arrivals on the stack's active route.
        stack.subscribe(lifecycle, ObserveLifecycleMode.CREATE_DESTROY) { stack ->
            val configuration = stack.active.configuration
            // SignIn and UpgradeRequired clear any deferred challenge instead of replaying it, so
            // a challenge held back on SessionDetail is dropped once the user reaches one of these
            // screens.
            if (configuration !is Routes.SignIn && configuration !is Routes.UpgradeRequired) {
                // homePending is consumed on the first Home arrival even when nothing is launched,
                // so a later Home arrival does not re-check the entitlement.
                if (homePending && configuration is Routes.Home) {
                    homePending = false
                    if (authState.value is AuthState.SignedIn) {
                        val value = entitlement.value
                        // Only a resolved entitlement without access redirects; an unresolved
                        // state leaves the user on Home.
                        if (value.isResolved && !value.hasAccess) {
                            scope.launch(block = NavigateUpgradeCoroutine(this))
                        }
                    }
                } else if (deferEntitlementChallenge && configuration !is Routes.SessionDetail) {
                    // Leaving the session replays the deferred challenge.
                    deferEntitlementChallenge = false
                    scope.launch(block = RefreshNavigationCoroutine(this))
                }
            } else {
                deferEntitlementChallenge = false
                // A paywall at the bottom of the stack with nothing beneath it cannot be popped,
                // so once access is granted while authenticated the stack is moved to Home.
                if (configuration is Routes.UpgradeRequired &&
                    stack.backStack.isEmpty() &&
                    authState.value is AuthState.SignedIn &&
                    entitlement.value.hasAccess
                ) {
                    scope.launch(block = NavigateHomeCoroutine(this))
                }
            }
        }

        // React to combined auth and entitlement changes.
        scope.launch {
            // Shared by every emission of the collector below and created once per collection, so
            // the collector can compare each access flag with the previous one.
            val collectorState = AtomicReference<Boolean?>(null)
            combine(authState, entitlement, EntitlementCombiner())
                .collect(AuthStateCollector(this@EngineRootComponent, collectorState))
        }
    }

    /** True while an auth-challenge refresh runs; further challenges are ignored until it ends. */
    internal var refreshInFlight = false

    /** Set when the user dismisses the paywall; suppresses non-forced entitlement challenges. */
    private var paywallDismissed = false

    /** True while an entitlement challenge is being handled. */
    internal var entitlementChallengeInFlight = false

    /** Set when a challenge arrives on SessionDetail; replayed once the user leaves it. */
    internal var deferEntitlementChallenge = false

    /** When set, the next arrival on Home re-checks a resolved entitlement without access. */
    internal var homePending = false

    /** Start route while signed out: onboarding on first run, else sign-in. */
    internal fun signedOutStartRoute(): Routes =
        if (onboardingEnabled && !settings.getBoolean("onboarding.completed.v2", false)) {
            Routes.Onboarding()
        } else {
            Routes.SignIn
        }

    /** Current route stack (active is last). */
    fun getStack(): Value<ChildStack<Routes, ChildScreen>> = stack

    /**
     * A server auth challenge: tries [authRefresher] once at a time and falls back
     * to sign-in when the refresh is refused or missing while signed out or failed.
     */
    fun onAuthChallenge() {
        // Challenges that arrive while a refresh runs are dropped, not queued; the flag is reset
        // in the finally block, so a failing refresher does not block later challenges.
        if (refreshInFlight) {
            return
        }
        refreshInFlight = true
        scope.launch {
            try {
                // A null refresher yields a null result and is handled by the same branch as a
                // refused refresh.
                val result = authRefresher?.invoke()
                val state = authState.value
                logger.i { "onAuthChallenge: refresh=$result state=${state::class.simpleName}" }
                // The auth state is read after the refresh returns, so a refresh that
                // re-authenticates the user avoids the redirect even when its result is refused.
                if ((result == SessionRefreshResult.REFUSED || authRefresher == null) &&
                    (state is AuthState.Anonymous || state is AuthState.Error)
                ) {
                    navigation.navigate(
                        ArrayToListTransform(arrayOf<Routes>(Routes.SignIn)),
                        IgnoreRouteListNested(),
                    )
                }
            } finally {
                refreshInFlight = false
            }
        }
    }

    /** Opens the privacy pages, optionally at [section]. */
    fun openPrivacy(section: String? = null) {
        navigation.navigate(RelocateToEndTransform(Routes.Privacy(section)), IgnoreRouteListSecond())
    }

    /**
     * Marks onboarding as completed; a replay pops back when something is beneath,
     * otherwise the stack is reset to sign-in.
     */
    fun completeOnboarding(replay: Boolean) {
        // The flag is written before navigating, so a restart after this point starts on sign-in
        // rather than onboarding.
        settings.putBoolean("onboarding.completed.v2", true)
        // A replay with nothing beneath it would leave an empty stack if popped, so it resets to
        // SignIn like a first run.
        if (replay && stack.value.backStack.isNotEmpty()) {
            navigation.navigate(DropLastRouteA, SizeLessCheckNoopC())
        } else {
            navigation.navigate(ConstantRoutesListE(arrayOf<Routes>(Routes.SignIn)), NoopListPairHandlerF())
        }
    }

    /**
     * Dismiss action for the paywall, or `null` when nothing is beneath the active
     * route. Invoking it notifies the host, latches [paywallDismissed] and pops.
     */
    fun dismissPaywall(): (() -> Unit)? =
        if (stack.value.backStack.isEmpty()) {
            null
        } else {
            {
                onDismiss()
                // This latch is cleared only by navigateReplacing, push and popToHome; until then
                // non-forced entitlement challenges are ignored.
                paywallDismissed = true
                pop()
            }
        }

    /** Replays a challenge deferred on SessionDetail once the user has left it. */
    internal fun refreshNavigation() {
        onEntitlementChallenge()
    }

    private fun isOnSessionDetail(): Boolean =
        stack.value.active.configuration is Routes.SessionDetail

    /**
     * A server entitlement challenge. [refresh] forces handling past the Settings,
     * dismissed-paywall and mid-session guards.
     */
    fun onEntitlementChallenge(
        refresh: Boolean = false,
        subscriptionState: SubscriptionState = SubscriptionState.NO_SUBSCRIPTION,
    ) {
        val config = stack.value.active.configuration
        // SignIn is checked before the forced-refresh flag, so even a forced challenge is ignored
        // there.
        if (config is Routes.SignIn) return
        // One paywall anywhere in the stack suppresses further challenges, forced or not; the log
        // is skipped when the paywall is itself the active route.
        if (hasUpgradeRequired()) {
            if (config !is Routes.UpgradeRequired) {
                logger.i { "onEntitlementChallenge: suppressed — the paywall is already in the stack" }
            }
            return
        }
        if (config is Routes.Settings && !refresh) return
        // The in-flight guard applies even to forced challenges; the handler launched below is
        // expected to clear it.
        if (entitlementChallengeInFlight) return
        if (paywallDismissed && !refresh) {
            logger.i { "onEntitlementChallenge: suppressed — the user dismissed the paywall" }
            return
        }
        // Checked last, so the deferral is recorded only for challenges that passed every other
        // guard.
        if (isOnSessionDetail() && !refresh) {
            deferEntitlementChallenge = true
            logger.i { "onEntitlementChallenge: refused mid-session → leaving the run on screen" }
            return
        }
        entitlementChallengeInFlight = true
        scope.launch(block = EntitlementChallengeHandler(subscriptionState, this))
    }

    /** Leaves the daily picture for the plans: back to the paywall beneath it, else a paywall alone. */
    fun dismissDailyPicture() {
        if (stack.value.active.configuration !is Routes.DailyPicture) return
        if (hasUpgradeRequired()) {
            navigation.navigate({ stack -> stack.dropLastWhile { it !is Routes.UpgradeRequired } }, { _, _ -> })
        } else {
            navigation.replaceAll(Routes.UpgradeRequired(null))
        }
    }

    /** Whether any in-stack screen is the [Routes.UpgradeRequired] paywall. */
    internal fun hasUpgradeRequired(): Boolean =
        stack.value.items.any { it.configuration is Routes.UpgradeRequired }

    // --- Screen management ---

    /** Shows [routes] on top, replacing an entry of the same route type. */
    fun navigateReplacing(routes: Routes) {
        // Navigating on purpose counts as leaving the dismissed paywall behind, so challenges may
        // show it again.
        paywallDismissed = false
        navigation.navigate(ReplaceSameTypeTransform(routes), IgnoreRoutePair())
    }

    /** Moves [routes] to the top of the stack. */
    fun push(routes: Routes) {
        paywallDismissed = false
        navigation.navigate(MoveToEndTransform(routes), IgnoreRouteListPair())
    }

    /** Pop the top screen, revealing the one below. */
    fun pop() {
        navigation.navigate(DropLastRouteC, SizeOrderChecker())
    }

    /** Back target: dismisses the paywall when it is active, else a plain [pop]. */
    fun backOrPop() {
        if (stack.value.active.configuration is Routes.UpgradeRequired) {
            dismissPaywall()?.invoke()
        } else {
            pop()
        }
    }

    /**
     * Leave [Routes.UpgradeRequired]: pop it when something is under it, otherwise
     * reset to Home. No-op off the paywall.
     */
    fun leaveUpgradeRequired() {
        if (stack.value.active.configuration !is Routes.UpgradeRequired) return
        if (stack.value.backStack.isEmpty()) {
            // A paywall with nothing beneath it is replaced by Home, since popping would empty the
            // stack.
            navigation.navigate(ConstantRoutesListF(arrayOf<Routes>(Routes.Home)), NoopListPairHandlerG())
        } else {
            navigation.navigate(DropLastRouteB, SizeLessCheckNoopD())
        }
    }

    /** Reset the entire stack to [routes], clearing all history. */
    fun resetTo(routes: Routes) {
        navigation.navigate(ArrayToRouteListTransform(arrayOf<Routes>(routes)), IgnoreRouteListBoth())
    }

    /**
     * Returns to the Home already in the stack. No-op when Home is active, when a
     * paywall is anywhere in the stack, or when the stack has no Home.
     */
    fun popToHome() {
        val current = stack.value
        if (current.active.configuration is Routes.Home) return
        // A paywall anywhere in the stack blocks returning to Home, so it cannot be skipped this
        // way.
        if (current.items.any { it.configuration is Routes.UpgradeRequired }) return
        if (current.items.none { it.configuration is Routes.Home }) return
        paywallDismissed = false
        // paywallDismissed is cleared only once every guard has passed, so a no-op call leaves it
        // set.
        navigation.navigate(TruncateAfterHomeTransform(), SizeLessCheckNoop())
    }

    /**
     * Pushes [routes] when allowed; routes needing sign-in go to SignIn while
     * unauthenticated, and routes needing entitlement go to the paywall without access.
     */
    fun validateAndPush(routes: Routes) {
        // SignIn always clears the whole stack, so Back cannot return to authenticated screens.
        if (routes is Routes.SignIn) {
            logger.d { "validateAndPush: clearing stack to SignIn" }
            navigation.navigate(ConstantRoutesListA(arrayOf<Routes>(Routes.SignIn)), NoopListPairHandlerB())
            return
        }

        // The auth check runs before the entitlement check, so a signed-out user is sent to SignIn
        // rather than to the paywall.
        if (isPersistable(routes) && authState.value !is AuthState.SignedIn) {
            logger.w {
                "validateAndPush: unauthenticated push to ${routes::class.simpleName}" +
                    " — redirecting to SignIn"
            }
            navigation.navigate(ConstantRoutesListB(arrayOf<Routes>(Routes.SignIn)), NoopListPairHandlerC())
            return
        }

        val liveEntitlement = entitlement.value
        // Access is read from the current entitlement value; an unresolved state without access
        // also routes to the paywall.
        if (isRestorable(routes) && !liveEntitlement.hasAccess) {
            // Only Expired carries a reason; every other state without access opens the paywall
            // with a null reason.
            val reason = if (liveEntitlement is EntitlementState.Expired) "expired" else null
            logger.w {
                "validateAndPush: no entitlement for ${routes::class.simpleName}" +
                    " ($reason) — routing to UpgradeRequired"
            }
            // Already gated: trim back to the existing paywall instead of stacking another.
            if (hasUpgradeRequired()) {
                navigation.navigate(TruncateAfterUpgradeRequired(), SizeLessCheckNoopB())
            } else {
                // The paywall is appended only when it differs from the top route, so repeated
                // pushes do not stack duplicates.
                navigation.navigate(AppendIfLastDiffers(Routes.UpgradeRequired(reason)), SizeGreaterCheck())
            }
            return
        }
        navigation.navigate(MoveToEndOfList(routes), NoopListPairHandler())
    }

    // ---------- Child creation ----------

    @Suppress("LongMethod", "CyclomaticComplexityMethod")
    internal fun createChild(config: Routes, context: ComponentContext): ChildScreen {
        return when (config) {
            Routes.SignIn -> ChildScreen.SignIn

            is Routes.Onboarding -> ChildScreen.OnboardingScreen(
                replay = config.replay,
                ctx = context,
            )

            is Routes.Privacy -> ChildScreen.PrivacyScreen(
                section = config.section,
            )

            Routes.Home -> ChildScreen.HomeScreen(
                ctx = context,
            )

            is Routes.SessionDetail -> ChildScreen.SessionDetailScreen(
                sessionId = config.sessionId,
                projectName = config.projectName,
                readOnly = config.readOnly,
                ctx = context,
                openFiles = config.openFiles,
                mediaOperationId = config.mediaOperationId,
                mediaIsImage = config.mediaIsImage,
                projectId = config.projectId,
            )

            Routes.ProjectsList -> ChildScreen.ProjectsListScreen(
                ctx = context,
            )

            Routes.Offline -> ChildScreen.Offline

            is Routes.ProjectDetail -> ChildScreen.ProjectDetailScreen(
                projectId = config.projectId,
                ctx = context,
            )

            Routes.HooksList -> ChildScreen.HooksListScreen(
                ctx = context,
            )

            Routes.Settings -> ChildScreen.SettingsScreen(
                ctx = context,
            )

            Routes.UserKey -> ChildScreen.UserKeyScreen(
                ctx = context,
            )

            Routes.AllFiles -> ChildScreen.AllFilesScreen(
                ctx = context,
            )

            is Routes.LocalFilePreview -> ChildScreen.LocalFilePreviewScreen(
                absolutePath = config.absolutePath,
                name = config.name,
            )

            Routes.Skills -> ChildScreen.SkillsScreen(
                ctx = context,
            )

            is Routes.ProjectSkills -> ChildScreen.ProjectSkillsScreen(
                projectId = config.projectId,
                projectName = config.projectName,
                ctx = context,
            )

            is Routes.ArtifactDetail -> ChildScreen.ArtifactDetailScreen(
                artifactId = config.artifactId,
                sessionId = config.sessionId,
                projectName = config.projectName,
                ctx = context,
                projectId = config.projectId,
            )

            is Routes.UpgradeRequired -> ChildScreen.UpgradeRequiredScreen(
                reason = config.reason,
                ctx = context,
                purchaseManager = purchaseManager,
            )

            // No picture left trims back to the paywall.
            Routes.DailyPicture -> ChildScreen.DailyPictureScreen(context, purchaseManager, onNoPicture = { dismissDailyPicture() })
        }
    }

    /**
     * Renderable child screen variants, one per [Routes] destination.
     */
    sealed interface ChildScreen {
        data object SignIn : ChildScreen
        class OnboardingScreen(val replay: Boolean, val ctx: ComponentContext) : ChildScreen

        class PrivacyScreen(val section: String?) : ChildScreen

        class HomeScreen(val ctx: ComponentContext) : ChildScreen
        class SessionDetailScreen(
            val sessionId: String,
            val projectName: String?,
            val readOnly: Boolean,
            val ctx: ComponentContext,
            val openFiles: Boolean = false,
            /** See [Routes.SessionDetail.mediaOperationId]. */
            val mediaOperationId: String? = null,
            val mediaIsImage: Boolean = true,
            /** See [Routes.SessionDetail.projectId]. */
            val projectId: String? = null,
        ) : ChildScreen
        data object Offline : ChildScreen

        class ProjectsListScreen(val ctx: ComponentContext) : ChildScreen
        class ProjectDetailScreen(val projectId: String, val ctx: ComponentContext) : ChildScreen
        class HooksListScreen(val ctx: ComponentContext) : ChildScreen
        class SettingsScreen(val ctx: ComponentContext) : ChildScreen
        class UserKeyScreen(val ctx: ComponentContext) : ChildScreen
        class AllFilesScreen(val ctx: ComponentContext) : ChildScreen

        class LocalFilePreviewScreen(val absolutePath: String, val name: String) : ChildScreen

        class SkillsScreen(val ctx: ComponentContext) : ChildScreen

        class ProjectSkillsScreen(
            val projectId: String,
            val projectName: String,
            val ctx: ComponentContext,
        ) : ChildScreen

        class UpgradeRequiredScreen(
            val reason: String?,
            val ctx: ComponentContext,
            private val purchaseManager: PurchaseFlowFactory,
        ) : ChildScreen {
            // Created on first request and reused afterwards.
            private var component: PaywallComponent? = null

            /**
             * Reusing the cached component keeps its state across recompositions; the resolver passed
             * on later calls is ignored once the component exists.
             */
            fun createComponent(resolver: StringResolver): PaywallComponent = component ?: PaywallComponent(
                ctx,
                purchaseManager,
                resolver,
            ).also { component = it }
        }

        class DailyPictureScreen(
            val ctx: ComponentContext,
            private val purchaseManager: PurchaseFlowFactory,
            private val onNoPicture: () -> Unit,
        ) : ChildScreen {
            // Created on first request and reused afterwards, as the paywall's.
            private var component: DailyPictureComponent? = null

            fun component(rpcClient: AccountStateStore, strings: StringResolver, queue: MediaGenerationRecord): DailyPictureComponent =
                component ?: DailyPictureComponent(ctx, rpcClient, purchaseManager, strings, queue, onNoPicture).also { component = it }
        }

        class ArtifactDetailScreen(
            val artifactId: String,
            val sessionId: String?,
            val projectName: String?,
            val ctx: ComponentContext,
            val projectId: String? = null,
        ) : ChildScreen
    }

    companion object {
        /** StateKeeper key for the navigation owner. */
        private const val SAVED_OWNER_KEY = "navigation-owner"
        private const val TOUR_ASKED_KEY = "first_screen.tour_asked"
    }
}
