/*
 * Binds one plan to the screen, so each call selects that plan's id through selectFolder. The plan
 * is fixed when the object is built.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto

internal class PlanIdAction(
    private val screen: PlanScreenContract,
    private val plan: PlanDto,
) : () -> Unit {
    override fun invoke() {
        screen.selectFolder(plan.id)
    }
}
