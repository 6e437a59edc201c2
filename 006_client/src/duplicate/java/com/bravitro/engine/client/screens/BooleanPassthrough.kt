/*
 * Suspending function that returns its Boolean argument unchanged.
 */
package com.bravitro.engine.client.screens

private val BooleanPassthrough: suspend (Boolean) -> Boolean = { it }
