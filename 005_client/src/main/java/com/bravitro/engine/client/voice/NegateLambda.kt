package com.bravitro.engine.client.voice

/** Returns the negation of the given flag. */
internal class NegateLambda : suspend (Boolean) -> Boolean {
    /**
     * Example: true gives false, false gives true.
     */
    override suspend operator fun invoke( value: Boolean ): Boolean =  !value
}
