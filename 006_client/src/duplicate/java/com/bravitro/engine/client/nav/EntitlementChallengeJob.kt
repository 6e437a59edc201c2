/*
 * Handles a server refusal of a paid call by deciding whether to show the paywall. For a
 * NO_SUBSCRIPTION refusal it first asks navigator.authChallengeAction to read the entitlement
 * again and stops if access is confirmed. Otherwise it appends UpgradeRequired, unless navigator
 * reports that the upgrade is already required. The navigator's isEntitlementChallengeActive flag
 * is always reset when the run ends.
 */
package com.bravitro.engine.client.nav

import co.touchlab.kermit.Severity
import com.bravitro.engine.client.net.ClientSession
import java.util.concurrent.CancellationException

private class EntitlementChallengeJob(
    private val clientSession: ClientSession,
    private val navigator: Navigator,
) {
    private suspend operator fun invoke() {
        try {
            // For a NO_SUBSCRIPTION refusal, re-read the entitlement; only a re-read that
            // confirms access skips the paywall. A failure while re-checking falls back to
            // taking the refusal at face value.
            val accessConfirmed = try {
                // Any other ClientSession value skips the re-read and goes straight to the paywall
                // path, and a missing action counts as false.
                clientSession == ClientSession.NO_SUBSCRIPTION && (navigator.authChallengeAction?.invoke()
                    ?: false)
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops, and the finally block
                // still runs.
                if (e is CancellationException) throw e
                navigator.logger.takeIf { it.config.minSeverity <= Severity.Warn }?.processLog(
                    Severity.Warn,
                    navigator.logger.tag,
                    e,
                    "onEntitlementChallenge: entitlement re-check failed — taking the refusal at face value"
                )
                false
            }

            if (accessConfirmed) {
                navigator.logger.takeIf { it.config.minSeverity <= Severity.Info }?.processLog(
                    Severity.Info,
                    navigator.logger.tag,
                    null,
                    "onEntitlementChallenge: a call was refused but the server confirms access on re-read → no paywall"
                )
                return
            }
            navigator.logger.takeIf { it.config.minSeverity <= Severity.Info }?.processLog(
                Severity.Info,
                navigator.logger.tag,
                null,
                "onEntitlementChallenge: server refused a paid call ($clientSession) → push(UpgradeRequired)"
            )

            // Only push UpgradeRequired when it is not already required.
            if (!navigator.checkUpgradeRequired()) {
                // RouteAppender adds nothing if UpgradeRequired is already the last route.
                navigator.navigation.navigate(
                    transformer = RouteAppender(Routes.UpgradeRequired(null)),
                    onComplete = RouteStackComparator()
                )
            }
        } finally {
            // Runs on success, on an early return, on failure and on cancellation alike, so the
            // flag can never stay set.
            navigator.isEntitlementChallengeActive = false
        }
    }

    /**
     * Public entry point for the private invoke operator.
     */
    suspend fun runSuspend() = invoke()
}
