package com.bravitro.engine.api.policy

/** The step an account reached after refused requests, as sent in an error's `data.strike`. */
enum class Strike {
    NOTICE,
    WARNING,
    PAUSE,
    ;

    companion object {
        /** The strike named by [raw] (any case), or null for an unknown value. */
        fun parse(raw: String): Strike? = entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
    }
}
