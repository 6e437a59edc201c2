/*
 * Defines five reasoning effort levels, each carrying a lowercase string in apiValue.
 */
package com.bravitro.order66k.api.models

enum class ReasoningEffort(val apiValue: String) {
    NONE("none"),
    MINIMAL("minimal"),
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");
}
