/*
 * Lists the interview actions a request can name; apiValue lowercases each name and fromName maps
 * text back, so fromName(x.apiValue) returns x.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
enum class InterviewAction {
    SOLVE,
    HINT,
    APPROACH,
    DEBUG,
    OPTIMIZE,
    SIMPLIFY,
    COMPLEXITY,
    EDGE_CASES,
    ALTERNATIVE,
    FOLLOWUP,
    EXPLAIN,
    TLDR;

    /**
     * For example, EDGE_CASES gives edge_cases, with underscores kept.
     */
    val apiValue: String get() = name.lowercase()

    companion object {
        // Case-insensitive lookup; unknown or null names fall back to SOLVE
        fun fromName(name: String?): InterviewAction =
            entries.find { it.name.equals(name, ignoreCase = true) } ?: SOLVE
    }
}
