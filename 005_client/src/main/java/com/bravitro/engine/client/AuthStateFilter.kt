/*
 * Forwards only SignedIn and Anonymous auth states to the wrapped collector and drops every other
 * state.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.FlowCollector

class AuthStateFilter(
  private val collector: FlowCollector<AuthState>,
) : FlowCollector<AuthState> {
  override suspend fun emit(value: AuthState) {
    if (value is AuthState.SignedIn || value == AuthState.Anonymous) {
      collector.emit(value)
    }
  }
}
