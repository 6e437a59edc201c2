/*
 * Six failure categories as an enum, with no members beyond its constants.
 */
package com.bravitro.engine.api.error

public enum class FailureKind2 {
    AUTH,
    FORBIDDEN,
    PAYMENT,
    TRANSIENT,
    PROTOCOL,
    FAILED,
}
