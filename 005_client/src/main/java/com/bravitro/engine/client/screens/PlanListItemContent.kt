/*
 * Draws one row of a lazy plan list. It takes the plan at the given index and looks up its session
 * state by plan id. It then gives both to renderProjectSummaryRow, together with an open action
 * and a select action, and adds an 8 dp gap below the row. The selected state belongs to the
 * caller, so choosing a row writes that plan into it.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.screens.chat.SessionState

class PlanListItemContent(
    private val plans: List<PlanDto>,
    private val screen: PlanScreenContract,
    private val handlers: State<Map<String, SessionState>>,
    private val selected: MutableState<PlanDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within plans, or the lookup throws IndexOutOfBoundsException.
        val plan = plans[index]
        // Null when no session is registered for this plan id; renderProjectSummaryRow receives it as is.
        val handler = handlers.value[plan.id]
        // Keyed on screen and plan, so the same action object is reused across recompositions
        // until either of them changes.
        val onOpen = remember(screen, plan) { PlanIdAction(screen, plan) }
        // Keyed only on plan, so the remembered action keeps the selected state it was first built
        // with.
        val onSetPlan = remember(plan) { PlanStateSetAction(plan, selected) }

        renderProjectSummaryRow(plan, index, handler, onOpen, onSetPlan)

        // Adds the fixed 8 dp gap after every row, including the last one.
        Spacer(Modifier.height(8.dp))
    }
}
