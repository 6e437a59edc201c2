/*
 * Defines two verification scopes, each serialized under its snake_case wire name rather than its
 * constant name.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VerifyScope {
    @SerialName("compile") COMPILE,
    @SerialName("build_and_check") BUILD_AND_CHECK,
}
