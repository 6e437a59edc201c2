package com.bravitro.engine.client.render

/**
 * Who wrote the text in a frame; [note] states it.
 */
internal enum class TextOrigin(
    val note: String,
) {
    /** The app's own interface copy. */
    INTERFACE("interface text only"),

    /** Recorded conversation content, with interface copy around it. */
    RECORDED(
        "the conversation, its titles and its document are the language's recorded store chat; " +
            "the rest is interface text",
    ),

    /** The app's own sample question and answers, with interface copy around them. */
    SAMPLE_QUESTIONS(
        "the question and its answers are the app's lab sample (Russian in Russian, English in " +
            "every other language); the card's own words are interface text",
    ),

    /** A sample offer's plan names, prices and credits, with interface copy around them. */
    SAMPLE_OFFER(
        "the plan names, prices and credits are a sample offer; the rest is interface text",
    ),
}
