/*
 * A process-wide singleton holding a boolean StateFlow and a separate plain boolean; neither one
 * updates the other.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.flow.MutableStateFlow

object AuthStateHolder {
    val stateFlow = MutableStateFlow(false)

    var loggedIn: Boolean = false
}
