package com.bravitro.engine.client.screens.settings

import kotlinx.coroutines.flow.FlowCollector

/** Copies each emitted string into the content state. */
internal class SearchQueryCollector(
    private val component: AccountComponent,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each emission overwrites the previous value, and empty or repeated strings are stored as
        // given.
        component.applyUpdate { withQuery(value, it) }
    }

    private fun withQuery(q: String, a: AccountState.ContentState): AccountState.ContentState =
        a.copy(allowanceError = q)
}
