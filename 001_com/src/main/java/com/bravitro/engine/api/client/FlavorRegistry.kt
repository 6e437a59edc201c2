/*
 * Collects flavor specs in registration order, keeping duplicates and swapping in a new list on
 * each register call.
 */
package com.bravitro.engine.api.client

object FlavorRegistry {
    var flavors: List<ClientFlavorSpec> = emptyList()
        private set

    fun register(spec: ClientFlavorSpec) {
        flavors = flavors + spec
    }
}
