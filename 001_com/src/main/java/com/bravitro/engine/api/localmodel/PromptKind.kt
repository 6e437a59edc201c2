package com.bravitro.engine.api.localmodel

/**
 * What a local model call is asked to produce.
 */
enum class PromptKind {
    /**
     * Order and names are read by callers.
     */
    ROUTE_HINT,
    MISSING_DETAILS,
    TITLE,
    DRAFT_HINT,
    SUMMARIZE,
    SHORTEN,
}
