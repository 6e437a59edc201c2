package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How urgently a client is asked to update. */
@Serializable
public enum class AppUpdateLevel {

    /**
     * Wire names are lowercase, so renaming a constant keeps the JSON value.
     */
    @SerialName("none") NONE,

    @SerialName("recommended") RECOMMENDED,

    @SerialName("required") REQUIRED,
}
