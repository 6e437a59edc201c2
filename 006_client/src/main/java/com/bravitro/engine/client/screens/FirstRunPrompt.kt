package com.bravitro.engine.client.screens

/** A first-run prompt; the declaration order is the order in which prompts are shown. */
enum class FirstRunPrompt {
    /**
     * FirstRunState scans entries in this order, so reordering them changes which prompt shows
     * first.
     */
    AgeConfirmation,
    Memory,
    Import,
    Themes,
}
