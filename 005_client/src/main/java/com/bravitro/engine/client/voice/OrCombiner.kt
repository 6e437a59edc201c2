/*
 * Combines two boolean flags and returns true when either is true.
 */
package com.bravitro.engine.client.voice

internal class OrCombiner() : suspend (Boolean, Boolean) -> Boolean {
    public override suspend fun invoke(left: Boolean, right: Boolean): Boolean = left || right
}
