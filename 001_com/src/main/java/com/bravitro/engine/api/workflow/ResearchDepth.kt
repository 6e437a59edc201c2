package com.bravitro.engine.api.workflow

/**
 * Five discrete levels from "quick skim" to "deep research". [label] is the
 * display name of each level.
 */
enum class ResearchDepth(val label: String) {
    /**
     * Declaration order runs from shallowest to deepest, so ordinal comparisons track depth.
     */
    LIGHTNING("Lightning"),
    FAST("Fast"),
    BALANCED("Balanced"),
    THOROUGH("Thorough"),
    RESEARCH("Research"),
}
