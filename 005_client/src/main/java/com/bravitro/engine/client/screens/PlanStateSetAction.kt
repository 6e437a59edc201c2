/*
 * Writes a fixed plan into a shared selection state through setSelectedPlan on every call, so the
 * caller's selection updates.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState

import com.bravitro.engine.api.plan.PlanDto

internal class PlanStateSetAction(
    private val plan: PlanDto,
    private val state: MutableState<PlanDto?>,
) : () -> Unit {
    override fun invoke() {
        setSelectedPlan(state, plan)
    }
}
