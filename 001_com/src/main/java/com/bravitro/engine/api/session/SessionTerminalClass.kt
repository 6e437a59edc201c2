/*
 * Names the four ways a session can end, serialized by constant name.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/**
 * How a session ended.
 */
@Serializable
enum class SessionTerminalClass {
    SUCCEEDED,

    FAILED,

    CANCELLED,

    EXPIRED,
}
