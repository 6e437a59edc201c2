package com.bravitro.engine.api.workflow

/**
 * Shared workflow identifiers and limits.
 */
object WorkflowConstants {
    /** Step name for prompts that ask to start a goal. */
    const val GOAL_KEY: String = "goal"

    /** Step name for consent prompts. */
    const val CONSENT_KEY: String = "consent"

    /** Step name for per-chunk progress updates. */
    const val CHUNK_KEY: String = "chunk"

    /** Default iteration cap for the workflow loop. */
    const val MAX_ITERATIONS: Int = 6

    /** Maximum message length. */
    const val MAX_MESSAGE_LENGTH: Int = 150

    /** Prompt event for a goal offer. */
    const val GOAL_OFFER_EVENT: String = "goal_offer"

    /** Response value returned when a goal offer is accepted. */
    const val GOAL_ACCEPT_EVENT: String = "goal_accept"

    /** Response value returned when a goal offer is declined. */
    const val GOAL_DECLINE_EVENT: String = "goal_decline"
}
