/*
 * Gives each notice kind its default auto-dismiss delay in milliseconds; Error has none.
 */
package com.bravitro.engine.client.notice

enum class NoticeKind(val autoDismissMs: Long?) {
    Error(null),
    Warning(5_000L),
    Info(5_000L),
    Success(2_000L),
}
