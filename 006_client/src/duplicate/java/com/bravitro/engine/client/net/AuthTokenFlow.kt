package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Projects each [AuthState] of the source to the signed-in state's
 * [AuthState.SignedIn.stableFlags], or null when not signed in.
 */
private fun Flow<AuthState>.authTokenFlow(): Flow<String?> =
    map { (it as? AuthState.SignedIn)?.stableFlags }
