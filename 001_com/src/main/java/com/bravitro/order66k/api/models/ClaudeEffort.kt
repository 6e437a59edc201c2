/*
 * Three effort levels, each carrying the lowercase string that getClaudeEffort returns.
 */
package com.bravitro.order66k.api.models

/**
 * Claude effort levels.
 */
enum class ClaudeEffort(val apiValue: String) {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high")
}
