/*
 * Maps each severity to its default auto-dismiss delay in milliseconds; Error has none and stays
 * until dismissed.
 */
package com.bravitro.engine.client.notice2

/**
 * How important a notice is, and how long it stays by default.
 */
enum class NoticeLevel(val autoDismissMs: Long?) {
    // A failure has no auto-dismiss time.
    Error(null),
    Warning(5000),
    Info(5000),
    Success(2000),
}
