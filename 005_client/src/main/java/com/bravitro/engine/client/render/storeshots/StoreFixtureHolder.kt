package com.bravitro.engine.client.render.storeshots

/**
 * Process-wide holder for the active fixture name and its loaded options.
 */
internal class StoreFixtureHolder {
    /** The active fixture, or null for an ordinary run. */
    @Volatile
    var name: String? = null

    /** Loaded options, or empty. */
    @Volatile
    var options: Map<String, String> = emptyMap()
}
