package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/** Priority levels of items */
@Serializable
enum class ItemPriority {
    MUST_MENTION,
    GOOD_TO_MENTION,
    ADVANCED,
    DEFAULT;  // Fallback for missing or unrecognized priority names

    companion object {
        /**
         * Case-insensitive match on hyphenated names: "Must-Mention" gives MUST_MENTION, while
         * "must_mention" or null gives DEFAULT.
         */
        fun fromName(name: String?): ItemPriority = when (name?.lowercase()) {
            "must-mention" -> MUST_MENTION
            "good-to-mention" -> GOOD_TO_MENTION
            "advanced" -> ADVANCED
            else -> DEFAULT
        }
    }
}
