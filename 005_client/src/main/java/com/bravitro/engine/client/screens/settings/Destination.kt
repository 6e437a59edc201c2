/*
 * Enumerates four settings destinations: the main page, plus profile, memories and about.
 */
package com.bravitro.engine.client.screens.settings

enum class Destination { MAIN, PROFILE, MEMORIES, ABOUT }
