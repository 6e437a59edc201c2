package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Counts the moments the connection may have been lost; a [ConnectivityProbe] proves the
 * connection again once for each value it has not yet accounted for.
 */
object SharedCounter {
    val stateFlow = MutableStateFlow(0L)
}
