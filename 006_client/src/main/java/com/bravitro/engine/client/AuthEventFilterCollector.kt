/*
 * Passes only SignedIn and Anonymous states on to the wrapped collector.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.FlowCollector

/** Forwards the auth events the resume flow handles and filters out the rest. */
class AuthEventFilterCollector<T>(
    val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    /**
     * A null value is dropped, and a non-null value that is not an AuthState fails the cast and
     * throws.
     */
    override suspend fun emit(value: Any?) {
        val forwarded: AuthState? = when (val typedValue = value as AuthState?) {
            is AuthState.SignedIn -> typedValue
            AuthState.Anonymous -> typedValue
            else -> null
        }
        if (forwarded != null) collector.emit(forwarded)
    }
}
