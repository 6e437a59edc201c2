package com.bravitro.engine.client.billing.purchase

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Records [outcome] if present, then runs [steps] in order and records each result until one is terminal.
 * The owner token is sampled once; if it changed during a step, that step's result is dropped and the
 * pending deferred is cleared.
 */
internal class OwnerCheckLambda(private val outcome: PurchaseOutcome?, private val flow: PaywallViewModel, private val steps: List<PurchaseStep>, private val owner: AtomicReference<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The prior step's result is recorded here.
        outcome?.let { flow.recordOutcome(it) }
        for (s in steps) {
            val result = flow.runStep(s)
            // The token is fetched and stored only when none is cached yet; later steps reuse the
            // cached value.
            val stepToken = owner.get() ?: flow.api.getAccessToken().also {
                flow.rememberOwner(it)
                owner.set(it)
            }
            // Checked after the step runs, so a step that finished under another owner never gets
            // its result recorded.
            if (flow.api.isSessionStale(stepToken)) {
                PaywallViewModel.logs().logger().w("[BILLING] owner changed during a purchase step; its result is dropped")
                // Clearing the pending deferred keeps later callers from awaiting a result that
                // was dropped.
                flow.pendingDeferred = null
                return
            }
            flow.recordOutcome(result)
            // A terminal result ends the run, so the remaining steps are skipped.
            if (result.isTerminal) return
        }
    }
}
