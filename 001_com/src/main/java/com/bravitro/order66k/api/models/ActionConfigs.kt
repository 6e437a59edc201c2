/*
 * Holds per-action generation settings for three response modes and answers lookups by action and
 * mode. A fixed read-only map keyed by InterviewAction stores one ActionConfig per action. The
 * getters that read settings resolve the entry through getConfig, so an action missing from the
 * map silently receives SOLVE's numbers. Each getter then picks the INSTANT, FAST or DEEP field
 * with an exhaustive when, turning effort enums into their apiValue strings. getWeight is the
 * exception: it computes a fixed number from the action and mode without reading the map. The
 * object holds no mutable state, so calls may come in any order.
 */
package com.bravitro.order66k.api.models

object ActionConfigs {

    /**
     * Twelve entries, each keyed by the same action that is stored in its action field. Keep the
     * two equal, because lookups go by key and a mismatch would return a config labeled with
     * another action. In every entry, instant tokens never exceed fast tokens and fast never
     * exceed deep. INSTANT reasoning is always NONE and INSTANT Claude effort is always LOW.
     * fastThinkingBudget is null in all twelve, and deepThinkingBudget is set only for SOLVE
     * (4096) and for APPROACH, DEBUG, OPTIMIZE and ALTERNATIVE (2048).
     */
    private val configs: Map<InterviewAction, ActionConfig> = mapOf(

        // SOLVE - Full solution with code
        InterviewAction.SOLVE to ActionConfig(
            action = InterviewAction.SOLVE,
            instantTokens = 3000,
            fastTokens = 4096,
            deepTokens = 8192,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.HIGH,
            fastThinkingBudget = null,
            deepThinkingBudget = 4096,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.HIGH,
            promptModifier = null
        ),
        // HINT - Pointer toward approach, no solution code
        InterviewAction.HINT to ActionConfig(
            action = InterviewAction.HINT,
            instantTokens = 500,
            fastTokens = 800,
            deepTokens = 1500,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.MINIMAL,
            deepReasoning = ReasoningEffort.LOW,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.LOW,
            deepClaudeEffort = ClaudeEffort.MEDIUM,
            promptModifier = """
                Give a hint only. Do NOT provide the solution or code.
                Just point toward the right approach in 2-3 sentences.
            """.trimIndent()
        ),

        // APPROACH - Algorithm explanation, no code
        InterviewAction.APPROACH to ActionConfig(
            action = InterviewAction.APPROACH,
            instantTokens = 800,
            fastTokens = 1200,
            deepTokens = 2000,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = 2048,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.HIGH,
            promptModifier = """
                Explain the approach only. NO code.
                Describe the algorithm in plain language.
            """.trimIndent()
        ),

        // DEBUG - Find and fix bugs
        InterviewAction.DEBUG to ActionConfig(
            action = InterviewAction.DEBUG,
            instantTokens = 2000,
            fastTokens = 3000,
            deepTokens = 4096,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = 2048,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.HIGH,
            promptModifier = null
        ),

        // OPTIMIZE - Improve performance
        InterviewAction.OPTIMIZE to ActionConfig(
            action = InterviewAction.OPTIMIZE,
            instantTokens = 2000,
            fastTokens = 3000,
            deepTokens = 5000,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = 2048,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.HIGH,
            promptModifier = null
        ),

        // SIMPLIFY - Reduce complexity
        InterviewAction.SIMPLIFY to ActionConfig(
            action = InterviewAction.SIMPLIFY,
            instantTokens = 2000,
            fastTokens = 3000,
            deepTokens = 4096,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.MEDIUM,
            promptModifier = null
        ),

        // COMPLEXITY - Big-O analysis only
        InterviewAction.COMPLEXITY to ActionConfig(
            action = InterviewAction.COMPLEXITY,
            instantTokens = 200,
            fastTokens = 300,
            deepTokens = 800,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.MINIMAL,
            deepReasoning = ReasoningEffort.LOW,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.LOW,
            deepClaudeEffort = ClaudeEffort.LOW,
            promptModifier = """
                Analyze complexity only. Format: O(?) - 3-5 word explanation.
                Time and Space only. Nothing else.
            """.trimIndent()
        ),

        // EDGE_CASES - List edge cases only
        InterviewAction.EDGE_CASES to ActionConfig(
            action = InterviewAction.EDGE_CASES,
            instantTokens = 500,
            fastTokens = 800,
            deepTokens = 1200,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.MINIMAL,
            deepReasoning = ReasoningEffort.LOW,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.LOW,
            deepClaudeEffort = ClaudeEffort.MEDIUM,
            promptModifier = """
                List edge cases only. 3-5 bullet points maximum.
                No code, no full solutions.
            """.trimIndent()
        ),

        // ALTERNATIVE - Different approach
        InterviewAction.ALTERNATIVE to ActionConfig(
            action = InterviewAction.ALTERNATIVE,
            instantTokens = 2000,
            fastTokens = 3000,
            deepTokens = 5000,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = 2048,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.HIGH,
            promptModifier = """
                Provide a DIFFERENT approach than the obvious solution.
                Explain trade-offs.
            """.trimIndent()
        ),

        // FOLLOWUP - Likely follow-up questions
        InterviewAction.FOLLOWUP to ActionConfig(
            action = InterviewAction.FOLLOWUP,
            instantTokens = 600,
            fastTokens = 1000,
            deepTokens = 1500,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.LOW,
            deepReasoning = ReasoningEffort.MEDIUM,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.MEDIUM,
            deepClaudeEffort = ClaudeEffort.MEDIUM,
            promptModifier = """
                What follow-up questions might the interviewer ask?
                List 3-5 with brief answers.
            """.trimIndent()
        ),

        // EXPLAIN - Verbal explanation for speaking
        InterviewAction.EXPLAIN to ActionConfig(
            action = InterviewAction.EXPLAIN,
            instantTokens = 400,
            fastTokens = 600,
            deepTokens = 1200,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.MINIMAL,
            deepReasoning = ReasoningEffort.LOW,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.LOW,
            deepClaudeEffort = ClaudeEffort.LOW,
            promptModifier = """
                Write a verbal explanation I can read aloud.
                No bullets, no parentheses, no ellipses.
                Short sentences only.
            """.trimIndent()
        ),

        // TLDR - Ultra-condensed summary
        InterviewAction.TLDR to ActionConfig(
            action = InterviewAction.TLDR,
            instantTokens = 100,
            fastTokens = 100,
            deepTokens = 200,
            instantReasoning = ReasoningEffort.NONE,
            fastReasoning = ReasoningEffort.NONE,
            deepReasoning = ReasoningEffort.MINIMAL,
            fastThinkingBudget = null,
            deepThinkingBudget = null,
            instantClaudeEffort = ClaudeEffort.LOW,
            fastClaudeEffort = ClaudeEffort.LOW,
            deepClaudeEffort = ClaudeEffort.LOW,
            promptModifier = """
                One sentence only. Format: '[Algorithm] achieves [complexity] by [key insight].'
            """.trimIndent()
        )
    )

    /**
     * Returns the entry for the action, or SOLVE's entry for any action the map lacks. A new
     * InterviewAction value therefore works without an entry, but it quietly inherits SOLVE's
     * full-solution budgets and its null promptModifier. The exception is reached only if SOLVE
     * itself is removed from the map. The action and promptModifier fields have no getter of their
     * own and are read through this method.
     */
    fun getConfig(action: InterviewAction): ActionConfig {
        return configs[action]
            ?: configs[InterviewAction.SOLVE]
            ?: throw IllegalArgumentException("SOLVE action config not found in ActionConfigs")
    }

    /**
     * Returns the token limit for the mode. Example: HINT in FAST gives 800, and TLDR gives 100 in
     * both INSTANT and FAST. An action absent from the map gives SOLVE's 3000, 4096 or 8192.
     */
    fun getTokens(action: InterviewAction, mode: ResponseMode): Int {
        val config = getConfig(action)
        // The when has no else branch, so adding a ResponseMode value stops this from compiling
        // until a branch is added. The same holds for the other mode switches below.
        return when (mode) {
            ResponseMode.INSTANT -> config.instantTokens
            ResponseMode.FAST -> config.fastTokens
            ResponseMode.DEEP -> config.deepTokens
        }
    }

    /**
     * Returns the apiValue string of the mode's ReasoningEffort rather than the enum. Example:
     * SOLVE in DEEP yields ReasoningEffort.HIGH's apiValue. Every action in INSTANT yields NONE's,
     * since all twelve entries set instantReasoning to NONE.
     */
    fun getReasoningEffort(action: InterviewAction, mode: ResponseMode): String {
        val config = getConfig(action)
        return when (mode) {
            ResponseMode.INSTANT -> config.instantReasoning.apiValue
            ResponseMode.FAST -> config.fastReasoning.apiValue
            ResponseMode.DEEP -> config.deepReasoning.apiValue
        }
    }

    /**
     * Returns the thinking budget, or null for no budget. INSTANT returns null without consulting
     * the map, so it never reaches getConfig's fallback. FAST reads fastThinkingBudget, which is
     * null in every entry, so only DEEP currently yields a number: SOLVE gives 4096, APPROACH
     * gives 2048 and HINT gives null.
     */
    fun getThinkingBudget(action: InterviewAction, mode: ResponseMode): Int? {
        return when (mode) {
            ResponseMode.INSTANT -> null
            ResponseMode.FAST -> getConfig(action).fastThinkingBudget
            ResponseMode.DEEP -> getConfig(action).deepThinkingBudget
        }
    }

    /**
     * Returns a fixed weight that depends on the action alone, except in the catch-all branch,
     * where INSTANT lowers it. It does not read the map, so it has no SOLVE fallback and needs no
     * entry. Examples: DEBUG gives 0.1 in every mode and EXPLAIN gives 0.4. SOLVE gives 0.2 in
     * INSTANT and 0.3 in FAST or DEEP.
     */
    fun getWeight(action: InterviewAction, mode: ResponseMode): Double {
        // Action weight
        val actionWeight = when (action) {
            // These three share the lowest value in every mode; listing another action here takes
            // it out of the mode-dependent branch.
            InterviewAction.DEBUG, InterviewAction.COMPLEXITY, InterviewAction.TLDR -> 0.1
            InterviewAction.EXPLAIN -> 0.4
            else -> if (mode == ResponseMode.INSTANT) 0.2 else 0.3
        }
        // The action weight is returned unchanged; mode affects it only through the else branch
        // above.
        return actionWeight
    }

    /**
     * Returns the lowercase string of the mode's ClaudeEffort, one of "low", "medium" or "high".
     * Example: SIMPLIFY gives "low", "medium" and "medium" across INSTANT, FAST and DEEP.
     * COMPLEXITY, EXPLAIN and TLDR give "low" in all three modes.
     */
    fun getClaudeEffort(action: InterviewAction, mode: ResponseMode): String {
        val config = getConfig(action)
        return when (mode) {
            ResponseMode.INSTANT -> config.instantClaudeEffort.apiValue
            ResponseMode.FAST -> config.fastClaudeEffort.apiValue
            ResponseMode.DEEP -> config.deepClaudeEffort.apiValue
        }
    }
}
