/*
 * Names two backdrop motion modes: Assemble and Orbit.
 */
package com.bravitro.engine.client.backdrop

internal enum class BackdropMotion { Assemble, Orbit }
