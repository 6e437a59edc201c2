package com.bravitro.engine.api.common

/** Function reference to [BracketTokenExtractor.isSampled] bound to a receiver. */
internal class IsSampledReference(
    private val receiver: BracketTokenExtractor,
) : (String) -> Boolean {
    /**
     * Returns exactly what isSampled gives for the inner text, so it can be passed anywhere a
     * (String) -> Boolean is expected.
     */
    override fun invoke(inner: String): Boolean =
        receiver.isSampled(inner)
}
