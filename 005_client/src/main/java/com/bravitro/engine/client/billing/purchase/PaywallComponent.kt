package com.bravitro.engine.client.billing.purchase

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The purchase flow's Decompose component. It forwards [ComponentContext] and
 * creates the [model] on a main-dispatcher scope tied to this component's lifecycle.
 */
class PaywallComponent(
    componentContext: ComponentContext,
    flowFactory: PurchaseFlowFactory,
    stringResolver: StringResolver,
) : ComponentContext by componentContext {
    /**
     * Built during construction. Essenty's coroutineScope cancels this scope when the lifecycle is
     * destroyed, and SupervisorJob stops one failed child from cancelling its siblings.
     */
    val model = flowFactory.createFlow(
        scope = coroutineScope(Dispatchers.Main + SupervisorJob()),
        stringResolver = stringResolver,
    )
}
