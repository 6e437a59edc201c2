/*
 * Keeps one shared set of screen names, exposed to callers only as a read-only Set.
 */
package com.bravitro.engine.client.screens

object ScreenRegistry {
    private val registered = mutableSetOf<String>()

    val registeredScreens: Set<String> get() = registered
}
