/*
 * Holds a fixed catalog of model configurations keyed by id, and answers lookups, listings,
 * capability checks and cost estimates from it. findModel needs the exact key. findModelFuzzy
 * tolerates surrounding spaces, case and partial names. resolveModel chains both with the default
 * id, so callers get either a config or an exception. Capability and cost queries use only the
 * exact lookup, so a name that resolveModel accepts through fuzzy matching still gets false and
 * zero cost there.
 */
package com.bravitro.order66k.api.models

import com.bravitro.order66k.api.sse.CostInfo

object ModelRegistry {

    /**
     * Must stay a key of MODELS, because resolveModel throws only when this id is missing from the
     * map.
     */
    const val DEFAULT_MODEL_ID = "moonshotai/Kimi-K2.7-Code"

    /**
     * Lookups read only the keys, and each key here equals its config's id. mapOf keeps insertion
     * order, which decides ties in fuzzy matching and sets the order of every listing.
     */
    private val MODELS: Map<String, ModelConfig> = mapOf(
        "moonshotai/Kimi-K2.7-Code" to ModelConfig(
            id = "moonshotai/Kimi-K2.7-Code",
            provider = ModelProvider.DEEPINFRA,
            family = ModelFamily.DEEPINFRA,
            displayName = "Kimi K2.7 Code",
            supportsVision = false,
            supportsVerbosity = false,
            supportsStreaming = false,
            maxTokens = 16384,
            defaultMaxTokens = 4096,
            costPer1MInput = 0.74,
            costPer1MOutput = 3.50,
            contextWindow = 262144,
            knowledgeCutoff = "2026-04",
            latest = true,
            gradientColors = listOf("#d97706", "#b45309")
        ),
        "MiniMaxAI/MiniMax-M3" to ModelConfig(
            id = "MiniMaxAI/MiniMax-M3",
            provider = ModelProvider.DEEPINFRA,
            family = ModelFamily.DEEPINFRA,
            displayName = "MiniMax M3",
            supportsVision = false,
            supportsVerbosity = true,
            supportsStreaming = false,
            maxTokens = 16384,
            defaultMaxTokens = 4096,
            costPer1MInput = 0.30,
            costPer1MOutput = 1.20,
            contextWindow = 262144,
            knowledgeCutoff = "2026-03",
            latest = true,
            gradientColors = listOf("#6366f1", "#4f46e5")
        ),
        "deepseek-ai/DeepSeek-V4-Flash" to ModelConfig(
            id = "deepseek-ai/DeepSeek-V4-Flash",
            provider = ModelProvider.DEEPINFRA,
            family = ModelFamily.DEEPINFRA,
            displayName = "DeepSeek V4 Flash",
            supportsVision = false,
            supportsVerbosity = false,
            supportsStreaming = false,
            maxTokens = 16384,
            defaultMaxTokens = 3000,
            costPer1MInput = 0.09,
            costPer1MOutput = 0.18,
            contextWindow = 262144,
            knowledgeCutoff = "2026-03",
            latest = true,
            gradientColors = listOf("#10a37f", "#147960")
        ),
        "Qwen/Qwen3-VL-235B-A22B-Instruct" to ModelConfig(
            id = "Qwen/Qwen3-VL-235B-A22B-Instruct",
            provider = ModelProvider.DEEPINFRA,
            family = ModelFamily.DEEPINFRA,
            displayName = "Qwen3 VL 235B",
            supportsVision = true,
            supportsVerbosity = false,
            supportsStreaming = false,
            maxTokens = 16384,
            defaultMaxTokens = 1000,
            costPer1MInput = 0.70,
            costPer1MOutput = 2.80,
            contextWindow = 262144,
            knowledgeCutoff = "2026-02",
            latest = true,
            gradientColors = listOf("#8b5cf6", "#7c3aed")
        )
    )

    /**
     * Case-sensitive and untrimmed, so it returns null for any name that is not exactly a key.
     */
    fun findModel(name: String): ModelConfig? = MODELS[name]

    /** Tries the trimmed name, then its lowercase form, then a substring match in either direction. */
    fun findModelFuzzy(name: String): ModelConfig? {
        val trimmed = name.trim()
        val exactMatch = MODELS[trimmed]
        if (exactMatch != null) return exactMatch

        val lowerCase = trimmed.lowercase()
        val lowerMatch = MODELS[lowerCase]
        if (lowerMatch != null) return lowerMatch

        // The first entry in map order to match a substring in either direction wins: "kimi" is
        // contained in "moonshotai/kimi-k2.7-code", so the Kimi config is returned. An empty or
        // all-space name becomes "", which every key contains, so it yields the first entry.
        return MODELS.entries.firstOrNull { (key, _) ->
            val keyLower = key.lowercase()
            lowerCase.contains(keyLower) || keyLower.contains(lowerCase)
        }?.value
    }

    fun resolveModel(name: String?): ModelConfig {
        val modelName = name ?: DEFAULT_MODEL_ID
        // A null name takes the default id, and an unknown name that also fails fuzzy matching
        // falls back to the default config instead of failing.
        return findModel(modelName)
            ?: findModelFuzzy(modelName)
            ?: (findModel(DEFAULT_MODEL_ID)
                ?: throw IllegalArgumentException("DEFAULT_MODEL '$DEFAULT_MODEL_ID' not found in registry"))
    }

    /**
     * Copies the values into a new list in map order.
     */
    fun listModels(): List<ModelConfig> = MODELS.values.toList()

    fun listModelsByProvider(provider: ModelProvider): List<ModelConfig> =
        MODELS.values.filter { it.provider == provider }

    fun listModelsByFamily(family: ModelFamily): List<ModelConfig> =
        MODELS.values.filter { it.family == family }

    fun supportsCapability(name: String, feature: ModelFeature): Boolean {
        // An unknown name reports false for every feature rather than throwing.
        val model = findModel(name) ?: return false
        return when (feature) {
            ModelFeature.VISION -> model.supportsVision
            // No entry above passes supportsReasoningEffort, so this reads ModelConfig's default
            // for it.
            ModelFeature.REASONING -> model.supportsReasoningEffort
            ModelFeature.VERBOSITY -> model.supportsVerbosity
            ModelFeature.STREAMING -> model.supportsStreaming
        }
    }

    fun estimateCost(name: String, inputTokens: Int, outputTokens: Int): CostInfo {
        // An unknown name yields an all-zero cost rather than an error.
        val model = findModel(name) ?: return CostInfo(0.0, 0.0, 0.0)
        // Dividing by a Double keeps fractions: 2,000,000 input and 500,000 output tokens on
        // DeepSeek V4 Flash give 0.18 plus 0.09, for a total of 0.27.
        val inputCost = (inputTokens / 1_000_000.0) * model.costPer1MInput
        val outputCost = (outputTokens / 1_000_000.0) * model.costPer1MOutput
        return CostInfo(inputCost, outputCost, inputCost + outputCost)
    }
}
