/*
 * Feeds each string from a flow into the component's content state, with one state update per
 * emission.
 */
package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.FlowCollector

/** Copies each emitted string into the content state. */
internal class SearchQueryCollector(
    private val component: AccountComponent,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        component.updateState { withQuery(value, it) }
    }

    /**
     * The string goes into allowanceError and replaces the previous value.
     */
    private fun withQuery(q: String, a: AccountState.Content): AccountState.Content =
        a.copy(allowanceError = q)
}
