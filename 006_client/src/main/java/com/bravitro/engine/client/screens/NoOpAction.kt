/*
 * Suspending lambda that takes no arguments and does nothing when invoked.
 */
package com.bravitro.engine.client.screens

private val NoOpAction: suspend () -> Unit = {}
