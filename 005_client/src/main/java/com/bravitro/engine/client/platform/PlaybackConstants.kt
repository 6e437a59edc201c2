/*
 * Declares the shared default level constant, a Double of 0.5.
 */
package com.bravitro.engine.client.platform

internal const val defaultLevel: Double = 0.5
