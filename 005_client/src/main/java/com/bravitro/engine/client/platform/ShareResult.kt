/*
 * The closed set of outcomes a share or save can report; only Failed carries data, its message.
 */
package com.bravitro.engine.client.platform

sealed interface ShareResult {
    data object Completed : ShareResult

    data object Cancelled : ShareResult

    data object Denied : ShareResult

    data object HandedOff : ShareResult

    data class Failed(val message: String) : ShareResult
}
