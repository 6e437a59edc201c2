package com.bravitro.engine.client.nav

import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.replaceAll
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.platform.PlatformHooks
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.FlowCollector

/**
 * Auth FSM: drives [EngineRootComponent]'s navigation from each combined
 * auth and entitlement state.
 *
 * [lastHasAccess] holds the access flag of the previous emission so that
 * gained and revoked access can be told apart from a steady state.
 */
internal class AuthStateCollector(
    private val engineRoot: EngineRootComponent,
    private val lastHasAccess: AtomicReference<Boolean?>,
) : FlowCollector<Pair<AuthState, EntitlementState>> {
    override suspend fun emit(value: Pair<AuthState, EntitlementState>) {
        val (authState, entitlement) = value
        // Read once per emission; later branches use this local, which is overwritten when an
        // owner change resets the stack.
        var current: Routes = engineRoot.stack.value.active.configuration
        when (authState) {
            is AuthState.SignedIn -> {
                // A new owner resets the owner-scoped state and restarts at sign-in.
                if (engineRoot.ownerId != authState.userId) {
                    // Cleared before the new owner is stored so observers never see the previous
                    // owner's id paired with a new session.
                    engineRoot.ownerIdState.value = null
                    if (engineRoot.ownerId != null) {
                        // Only flush when a previous owner is being replaced.
                        PlatformHooks.flush()
                    }
                    engineRoot.ownerId = authState.userId
                    // Forgetting the previous flag means the first emission for a new owner is
                    // neither gained nor revoked.
                    lastHasAccess.set(null)
                    engineRoot.homePending = false
                    engineRoot.deferEntitlementChallenge = false
                    engineRoot.navigation.replaceAll(Routes.SignIn)
                    current = Routes.SignIn
                }
                engineRoot.ownerIdState.value = authState.userId
                val hasAccess = entitlement.hasAccess
                // Access switched from denied to granted since the last emission.
                val gained = hasAccess && lastHasAccess.get() == false
                // Access previously granted is now resolved as denied.
                val revoked = lastHasAccess.get() == true && engineRoot.ready.value &&
                    !hasAccess && entitlement.isResolved
                // Stored before routing so the next emission compares against this one even if no
                // navigation happens.
                lastHasAccess.set(hasAccess)
                val routeAllowsHome = current !is Routes.SignIn &&
                    current !is Routes.UpgradeRequired &&
                    // With access, the daily picture gives way to Home.
                    current !is Routes.DailyPicture &&
                    // A first-run onboarding deck moves on; a replayed one stays put.
                    (current !is Routes.Onboarding || current.replay)
                // UpgradeRequired is active or somewhere in the back stack.
                val upgradeShown = current is Routes.UpgradeRequired ||
                    engineRoot.stack.value.backStack.any { it.configuration is Routes.UpgradeRequired }
                // UpgradeRequired is active over another screen and can be popped.
                val upgradeOnTop = current is Routes.UpgradeRequired &&
                    engineRoot.stack.value.backStack.isNotEmpty()
                when {
                    // The first matching branch wins, so revocation is checked before any
                    // access-granted route.
                    revoked && current is Routes.Home && !upgradeShown -> {
                        engineRoot.logger.i { "auth FSM: cached entitlement revoked → replaceAll(UpgradeRequired)" }
                        engineRoot.navigation.replaceAll(Routes.UpgradeRequired(null))
                    }
                    // Revoked away from Home: defer handling to the next Home visit.
                    revoked && !upgradeShown -> engineRoot.homePending = true
                    // Gained over a stacked upgrade screen pops it; a steady granted state over it
                    // does nothing, so the user is not moved.
                    gained && upgradeOnTop -> {
                        // Pop the upgrade screen and keep the screen beneath it.
                        engineRoot.logger.d { "auth FSM: entitlement confirmed over a screen → pop(UpgradeRequired)" }
                        engineRoot.navigation.pop()
                    }
                    hasAccess && upgradeOnTop -> {}
                    // Only reached when the current route is SignIn, UpgradeRequired or a
                    // first-run onboarding deck.
                    hasAccess && !routeAllowsHome -> {
                        engineRoot.logger.d { "auth FSM: SignedIn + entitled → replaceAll(Home)" }
                        engineRoot.navigation.replaceAll(Routes.Home)
                    }
                    // An unresolved entitlement never routes to the upgrade screen, which avoids
                    // sending users there before the check completes.
                    !hasAccess && entitlement.isResolved && !routeAllowsHome &&
                        current !is Routes.UpgradeRequired && current !is Routes.DailyPicture -> {
                        // Resolved without access: send the user to the upgrade screen.
                        engineRoot.logger.d {
                            "auth FSM: SignedIn + no entitlement (${entitlement::class.simpleName}) → " +
                                "replaceAll(UpgradeRequired)"
                        }
                        // A kept Picture first task opens the free daily picture over the paywall.
                        if (FirstTask.load(engineRoot.settingsStore)?.task == FirstTask.Picture) {
                            engineRoot.navigation.navigate({ listOf(Routes.UpgradeRequired(null), Routes.DailyPicture) }, { _, _ -> })
                        } else {
                            engineRoot.navigation.replaceAll(Routes.UpgradeRequired(null))
                        }
                    }
                }
                // Runs on every authenticated emission, whatever the routing outcome.
                PictureSettings.migrateLegacyFlag(engineRoot.settingsStore, authState.userId)
            }
            AuthState.Anonymous -> {
                engineRoot.ownerIdState.value = null
                // Signing out always flushes, unlike an owner change, which flushes only when a
                // previous owner existed.
                PlatformHooks.flush()
                engineRoot.ownerId = null
                val startDest = engineRoot.signedOutStartRoute()
                // Compared by equality so repeated signed-out emissions do not rebuild the stack.
                if (current != startDest) {
                    engineRoot.logger.d { "auth FSM: Anonymous → replaceAll(SignIn)" }
                    engineRoot.navigation.replaceAll(startDest)
                }
            }
            // Owner and access state are left untouched, so the next settled state is judged
            // against the earlier flag.
            AuthState.Refreshing -> {
                // No navigation while auth is still initializing.
            }
            is AuthState.Error -> {
                // An auth error falls back to sign-in.
                engineRoot.ownerIdState.value = null
                // Repeated errors while already at sign-in leave the stack as it is.
                if (current !is Routes.SignIn) {
                    engineRoot.logger.d { "auth FSM: Error(refresh failed) → replaceAll(SignIn)" }
                    engineRoot.navigation.replaceAll(Routes.SignIn)
                }
            }
        }
    }
}
