/*
 * Pairs a generation number with a completion signal and a ready flag.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CompletableDeferred

class GenerationToken(val generation: Int) {
    val completion = CompletableDeferred<Unit>()

    var ready: Boolean = false
}
