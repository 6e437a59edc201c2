/*
 * Pairs a UiString with a deferred that waiters suspend on until it is completed.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CompletableDeferred

internal class PendingAuthRequest(
    val client: UiString
) {
    val completion = CompletableDeferred<Unit>()
}
