package com.bravitro.engine.api.common

/** Function reference to [BracketTokenExtractor.isPlainBracket] bound to a receiver. */
internal class IsSourceReferenceFunction(
    private val receiver: BracketTokenExtractor,
) : (String) -> Boolean {
    /**
     * Forwards the inner text unchanged to isPlainBracket on the captured receiver and returns
     * its verdict as is.
     */
    override fun invoke(inner: String): Boolean = receiver.isPlainBracket(inner)
}
