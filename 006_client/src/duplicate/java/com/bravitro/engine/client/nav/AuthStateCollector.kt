/*
 * Turns each combined auth and entitlement update into a rewrite of the navigation stack, and
 * keeps track of which signed-in JWT the stack belongs to. emit passes every pair to
 * onAuthEntitlement. That method reads the active route once, branches on the AuthState, and for
 * SignedIn compares the new hasAccess with previousHasAccess to tell a gain from a loss of access.
 * previousHasAccess lives across emissions, so the order of emissions decides whether a change
 * counts as gained or lost. Every navigation replaces the stack or trims its top through
 * navigator.navigation.navigate.
 */
package com.bravitro.engine.client.nav

import co.touchlab.kermit.Severity
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.platform.PlatformSession
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for combined (AuthState, EntitlementState) updates.
 *
 * Auth is an explicit, entitlement-aware state machine:
 *  - **SignedIn + entitled** → park on [Routes.Home]; a revocation of a previously held
 *    entitlement while on Home replaces the stack with [Routes.UpgradeRequired].
 *  - **SignedIn + not entitled** → [Routes.UpgradeRequired], keeping a Picture pick's [Routes.DailyPicture] push.
 *  - **Anonymous** → the navigator's default route.
 *  - **Error** → [Routes.SignIn].
 *  - A change of signed-in account first resets the stack to [Routes.SignIn].
 */
internal class AuthStateCollector(
    private val navigator: Navigator,
    private var previousHasAccess: Boolean?,
) : FlowCollector<Pair<AuthState, EntitlementState>> {

    /**
     * Hands off to onAuthEntitlement, so this collector reacts to each pair in the order it is
     * emitted.
     */
    override suspend fun emit(
        value: Pair<AuthState, EntitlementState>,
    ): Unit = onAuthEntitlement(value)

    private suspend fun onAuthEntitlement(
        pair: Pair<AuthState, EntitlementState>,
    ) {
        val auth = pair.first
        val entitlement = pair.second

        // Active route at emission time; updated when this emission resets the stack.
        var initialRoute = navigator.currentStack.value.active.configuration

        when (auth) {
            is AuthState.SignedIn -> {
                // Clears the header text on every SignedIn emission, whether or not the owner
                // changes.
                navigator.headerFlowMutable.value = ""

                // When the signed-in JWT differs from the one the navigation stack was last
                // scoped to, reset the stack to Routes.SignIn and the entitlement-history flag
                // so the rest of this emission's branches operate on a fresh slate.
                if (navigator.navigationOwnerValue != auth.jwt) {
                    // Publishes null before the reset, so the owner flow shows no owner while the
                    // stack goes back to SignIn; it is set to the new JWT further down.
                    navigator.navigationOwnerFlowMutable.value = null
                    // Clears the platform session only when an earlier owner value was recorded,
                    // so the first sign-in with no owner skips the clear.
                    if (navigator.navigationOwnerValue != null) {
                        PlatformSession.clearSession()
                    }
                    navigator.navigationOwner = auth.jwt
                    // With previous access at null, gainedAccess and lostAccess are both false on
                    // this emission, because each needs an explicit true or false from before.
                    previousHasAccess = null

                    navigator.showTour = false
                    navigator.isDailyTask = false

                    navigator.navigation.navigate(
                        transformer = { _ -> listOf(Routes.SignIn) },
                        onComplete = { _, _ ->
                            
                        }
                    )
                    // Treating SignIn as the active route makes routeIsInsideNavigationFlow true,
                    // so the branches below can still move on to Home or UpgradeRequired in this
                    // same emission.
                    initialRoute = Routes.SignIn
                }

                navigator.navigationOwnerFlowMutable.value = auth.jwt

                val nowHasAccess = entitlement.hasAccess
                // For example, previous false and now true gives gainedAccess; previous null and
                // now true gives neither a gain nor a loss.
                val gainedAccess = nowHasAccess && previousHasAccess == false
                // A loss counts only when the entitlement is resolved and showOnboarding is true,
                // so an unresolved state never starts a revocation.
                val lostAccess = previousHasAccess == true && navigator.showOnboarding.value && !nowHasAccess && entitlement.isResolved()
                previousHasAccess = nowHasAccess

                // Onboarding counts as part of the sign-in flow only when it is not a replay, so a
                // replayed onboarding is never replaced here.
                val routeIsInsideNavigationFlow =
                    initialRoute is Routes.SignIn ||
                            initialRoute is Routes.UpgradeRequired ||
                            (initialRoute is Routes.Onboarding && !initialRoute.replay)

                val currentStack =
                    navigator.currentStack.value.backStack
                // Checks both the active route and the back stack, so UpgradeRequired is never
                // stacked twice.
                val upgradeAlreadyQueued =
                    initialRoute is Routes.UpgradeRequired ||
                            currentStack.any { it.configuration is Routes.UpgradeRequired }
                // UpgradeRequired is active with at least one screen below it.
                val upgradeOverScreen =
                    initialRoute is Routes.UpgradeRequired &&
                            navigator.currentStack.value.backStack.isNotEmpty()

                // A revocation (previously entitled, now resolved without access) while on Home
                // replaces the whole stack with UpgradeRequired.
                if (lostAccess && initialRoute is Routes.Home && !upgradeAlreadyQueued) {
                    // Cached entitlement revoked — paywall.
                    navigator.logger.takeIf { it.config.minSeverity <= Severity.Info }
                        ?.processLog(Severity.Info, navigator.logger.tag, null, "auth FSM: cached entitlement revoked → replaceAll(UpgradeRequired)")
                    navigator.navigation.navigate(
                        transformer = { _ -> listOf(Routes.UpgradeRequired(null)) },
                        onComplete = { _, _ ->
                            
                        }
                    )
                } else if (lostAccess && !upgradeAlreadyQueued) {
                    // Revocation while not on Home — only raise the flag.
                    navigator.showTour = true
                } else if (gainedAccess && upgradeOverScreen) {
                    // Fresh entitlement while UpgradeRequired covers another screen: pop back to it.
                    navigator.logger.takeIf { it.config.minSeverity <= Severity.Debug }
                        ?.processLog(Severity.Debug, navigator.logger.tag, null, "auth FSM: entitlement confirmed over a screen → pop(UpgradeRequired)")
                    // Drops only the top entry, which is UpgradeRequired, and shows the screen
                    // beneath it again.
                    navigator.navigation.navigate(
                        transformer = { stack -> stack.dropLast(1) },
                        onComplete = { _, _ ->  }
                    )
                } else if (!nowHasAccess || !upgradeOverScreen) {
                    // With access, a DailyPicture screen is replaced by Home alone, whether or not
                    // it sits inside the sign-in flow.
                    if (nowHasAccess && initialRoute is Routes.DailyPicture) {
                        navigator.navigation.navigate(
                            transformer = { _ -> listOf(Routes.Home) },
                            onComplete = { _, _ ->
                                
                            }
                        )
                    } else if (nowHasAccess && routeIsInsideNavigationFlow) {
                        navigator.logger.takeIf { it.config.minSeverity <= Severity.Debug }
                            ?.processLog(Severity.Debug, navigator.logger.tag, null, "auth FSM: SignedIn + entitled → replaceAll(Home)")
                        navigator.navigation.navigate(
                            transformer = { _ -> listOf(Routes.Home) },
                            onComplete = { _, _ ->
                                
                            }
                        )
                    } else if (!nowHasAccess && entitlement.isResolved() && routeIsInsideNavigationFlow && initialRoute !is Routes.UpgradeRequired) {
                        // SignedIn but the account holds no entitlement. Normalize absolutely so a
                        // Picture selection yields [Routes.UpgradeRequired, Routes.DailyPicture].
                        navigator.logger.takeIf { it.config.minSeverity <= Severity.Debug }
                            ?.processLog(Severity.Debug, navigator.logger.tag, null, "auth FSM: SignedIn + no entitlement (${entitlement::class.simpleName}) → replaceAll(UpgradeRequired)")
                        // The kept first-task choice, read from preferences, decides whether
                        // DailyPicture is placed above the paywall.
                        val keptTask = FirstTask.loadKept(navigator.preferences)
                        if (keptTask?.task == FirstTask.Picture) {
                            navigator.navigation.navigate(
                                transformer = { _ -> listOf(Routes.UpgradeRequired(null), Routes.DailyPicture) },
                                onComplete = { _, _ ->
                                    
                                }
                            )
                        } else {
                            navigator.navigation.navigate(
                                transformer = { _ -> listOf(Routes.UpgradeRequired(null)) },
                                onComplete = { _, _ ->
                                    
                                }
                            )
                        }
                    }
                }
            }

            AuthState.Anonymous -> {
                // Anonymous clears the owner flow, the platform session and navigationOwner on
                // every emission, whatever route is active.
                navigator.navigationOwnerFlowMutable.value = null

                PlatformSession.clearSession()
                navigator.navigationOwner = null

                val defaultRoute = navigator.defaultRouteFor()

                // Navigates only when the active route differs from the default, so repeated
                // Anonymous emissions leave the stack alone.
                if (initialRoute != defaultRoute) {
                    navigator.logger.takeIf { it.config.minSeverity <= Severity.Debug }
                        ?.processLog(Severity.Debug, navigator.logger.tag, null, "auth FSM: Anonymous → replaceAll(SignIn)")
                    navigator.navigation.navigate(
                        transformer = { _ -> listOf(defaultRoute) },
                        onComplete = { _, _ ->
                            
                        }
                    )
                }
            }

            // Loading changes nothing, and previousHasAccess keeps its value for the next
            // emission.
            AuthState.Loading -> {}

            is AuthState.Error -> {
                // Unlike Anonymous, Error clears only the owner flow; the platform session and
                // navigationOwner are left in place.
                navigator.navigationOwnerFlowMutable.value = null

                // Replaces the stack only when SignIn is not already active, so repeated Error
                // emissions do not navigate again.
                if (initialRoute !is Routes.SignIn) {
                    navigator.logger.takeIf { it.config.minSeverity <= Severity.Debug }
                        ?.processLog(Severity.Debug, navigator.logger.tag, null, "auth FSM: Error(refresh failed) → replaceAll(SignIn)")
                    navigator.navigation.navigate(
                        transformer = { _ -> listOf(Routes.SignIn) },
                        onComplete = { _, _ ->
                            
                        }
                    )
                }
            }
        }
    }
}
