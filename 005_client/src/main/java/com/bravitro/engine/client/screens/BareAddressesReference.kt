package com.bravitro.engine.client.screens

// Bound reference to MarkdownLinks.extractBareUrls on the given receiver.
internal class BareAddressesReference(
    private val receiver: Any,
) : (String) -> Set<String> {
    /**
     * The receiver must be MarkdownLinks.Companion; any other type throws ClassCastException on
     * each call.
     */
    override fun invoke(text: String): Set<String> =
        (receiver as MarkdownLinks.Companion).extractBareUrls(text)
}
