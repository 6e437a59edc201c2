package com.bravitro.engine.client.screens

/** Keys of the session settings. */
internal enum class SessionSettingKey {
    /**
     * Enum order sets ordinal values; reordering changes any ordinal-based use of these keys.
     */
    AWAY_MODE,
    TEXT_SIZE,
    OUTPUT_LANGUAGE
}
