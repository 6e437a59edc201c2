/*
 * Suspending identity on a Boolean, for use where a suspending predicate is expected.
 */
package com.bravitro.engine.client.screens

/**
 * Returns the given flag unchanged, so it can serve as a predicate that matches `true`.
 */
internal class FlagPassthroughTask {

    suspend fun evaluate(flag: Boolean): Boolean = flag
}
