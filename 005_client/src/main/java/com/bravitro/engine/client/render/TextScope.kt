/*
 * Four constants name which parts of a screenshot's text are interface text and which are
 * recorded, sample or offer content, each carrying a plain-language note saying so.
 */
package com.bravitro.engine.client.render

internal enum class TextScope(val note: String) {
    INTERFACE("interface text only"),
    RECORDED(
        "the conversation, its titles and its document are the " +
            "language's recorded store chat; the rest is interface text",
    ),
    SAMPLE_QUESTIONS(
        "the question and its answers are the app's lab sample " +
            "(Russian in Russian, English in every other language); the card's own words are interface text",
    ),
    SAMPLE_OFFER("the plan names, prices and credits are a sample offer; the rest is interface text"),
}
