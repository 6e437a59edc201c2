package com.bravitro.engine.client.billing.purchase

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Component context that creates the purchase view model on a scope bound to its lifecycle.
 */
class PurchaseComponent(
    context: ComponentContext,
    factory: PurchaseFactory,
    stringResolver: StringResolver,
) : ComponentContext by context {

    /**
     * Built once, when the component is constructed. The scope is cancelled when this component's
     * lifecycle is destroyed. SupervisorJob keeps one failing child from cancelling the others.
     */
    val component: PaywallViewModel =
        factory.create(
            scope = coroutineScope(Dispatchers.Main + SupervisorJob()),
            stringResolver = stringResolver,
        )
}
