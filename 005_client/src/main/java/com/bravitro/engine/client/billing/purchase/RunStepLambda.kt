/*
 * Runs one purchase step's action as a scope-taking suspending callback, turning any thrown
 * non-cancellation exception into a Failure outcome instead of letting it escape.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class RunStepLambda(private val step: PurchaseStep, private val flow: PaywallViewModel) : suspend (CoroutineScope) -> PurchaseOutcome {
    override suspend fun invoke(scope: CoroutineScope): PurchaseOutcome = try {
        step.action()
    } catch (e: CancellationException) {
        // Cancellation must keep propagating; only other failures become a Failure outcome.
        throw e
    } catch (e: Exception) {
        PaywallViewModel.logs().logger().e(e) { "[BILLING] ${step.name} failed" }
        // The Failure pairs the step-failed reason with a snapshot of the flow's current state.
        PurchaseOutcome.Failure(
            flow.reasons().from(UiText.PURCHASE_STEP_FAILED),
            flow.stateSnapshot(flow.state.value)
        )
    }
}
