package com.bravitro.order66k.api.models

/**
 * Holds per-mode limits and effort levels for one action. ActionConfigs reads the instant, fast or
 * deep field matching the ResponseMode, and promptModifier null means no extra instruction.
 */
data class ActionConfig(
    val action: InterviewAction,

    // Token limits for each mode
    val instantTokens: Int,
    val fastTokens: Int,
    val deepTokens: Int,

    // Reasoning effort for each mode
    val instantReasoning: ReasoningEffort,
    val fastReasoning: ReasoningEffort,
    val deepReasoning: ReasoningEffort,

    // Thinking budget for FAST/DEEP modes
    // INSTANT always uses null
    val fastThinkingBudget: Int?,
    val deepThinkingBudget: Int?,

    // Claude effort levels for each mode
    val instantClaudeEffort: ClaudeEffort,
    val fastClaudeEffort: ClaudeEffort,
    val deepClaudeEffort: ClaudeEffort,

    // Prompt modifier for specific action requirements
    val promptModifier: String?
)
