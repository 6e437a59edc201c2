package com.bravitro.engine.client.nav

import com.bravitro.engine.client.net.SubscriptionState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Handles a refused paid call. For [SubscriptionState.NO_SUBSCRIPTION] the entitlement is re-read once
 * through [component]; if that confirms access, nothing is shown. Otherwise [Routes.UpgradeRequired] is
 * pushed unless [component] reports it is already in the stack.
 */
internal class EntitlementChallengeHandler(
    private val subscription: SubscriptionState,
    private val component: EngineRootComponent,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runChallenge(scope)

    /**
     * Runs the re-check and, when access is not confirmed, the upgrade push. The in-flight flag is cleared
     * in a `finally` so a thrown re-check can't latch it.
     */
    suspend fun runChallenge(scope: CoroutineScope) {
        try {
            // A failed re-check (other than cancellation) counts as "access not confirmed".
            val accessReconfirmed = subscription == SubscriptionState.NO_SUBSCRIPTION && try {
                // A null refresher or a non-true result both count as access not confirmed.
                component.entitlementRefresher?.invoke() == true
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of falling through to
                // the paywall push.
                if (e is CancellationException) throw e
                component.logger.w(e) { "onEntitlementChallenge: entitlement re-check failed \u2014 taking the refusal at face value" }
                false
            }

            if (accessReconfirmed) {
                component.logger.i { "onEntitlementChallenge: a call was refused but the server confirms access on re-read \u2192 no paywall" }
            } else {
                component.logger.i { "onEntitlementChallenge: server refused a paid call ($subscription) \u2192 push(UpgradeRequired)" }
                // This check and the transformer's top-of-stack check guard separately; the
                // transformer alone would still push when UpgradeRequired sits below the top.
                if (!component.hasUpgradeRequired()) {
                    component.navigation.navigate(
                        transformer = AppendIfAbsentTransform(Routes.UpgradeRequired(null)),
                        onComplete = SizeGrowthChecker(),
                    )
                }
            }
        } finally {
            // Runs on success, failure and cancellation, so a later refused call can start a new
            // challenge.
            component.entitlementChallengeInFlight = false
        }
    }
}
