/*
 * Keeps one pending compose request observable through a flow; each publish merges into it until
 * consume removes it.
 */
package com.bravitro.engine.client.nav

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

class NavStateHolder {
    private val state = MutableStateFlow<NavIntent.ComposeRequest?>(null)

    val flow: StateFlow<NavIntent.ComposeRequest?> = state.asStateFlow()

    fun publish(request: NavIntent.ComposeRequest) {
        state.update { current -> current?.merge(request) ?: request }
    }

    /**
     * Atomic read-and-clear, so two callers never both receive the same request.
     */
    fun consume(): NavIntent.ComposeRequest? = state.getAndUpdate { null }
}
