package com.bravitro.engine.client.screens

/** How the composer for a question is presented. */
enum class ComposerPresentation {
    /**
     * Renaming a constant changes its name and the result of valueOf.
     */
    Sheet,
    Dialog,
    Inline,
}
