/*
 * Forwards a string to submitToken and suspends until that call returns.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.submitToken

internal object StringSuspendAction {
    suspend fun invokeWithString(input: String) {
        submitToken(input)
    }
}
