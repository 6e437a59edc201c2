package com.bravitro.engine.client

/** What kind of failure an [EngineState.Error] reports. */
enum class ErrorCategory {
    Auth,
}
