package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesPlan
import kotlinx.coroutines.CoroutineScope

private class PlanStartAction(
    private val ensureOnly: Boolean,
    private val generator: ImageGenerator,
    private val plan: SeriesPlan,
    private val prompt: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Exactly one generator call runs: ensurePlan when ensureOnly is true, otherwise
        // startSeries with an empty list.
        if (ensureOnly) {
            generator.ensurePlan(plan)
        } else {
            generator.startSeries(plan, emptyList(), prompt = prompt)
        }
    }
}
