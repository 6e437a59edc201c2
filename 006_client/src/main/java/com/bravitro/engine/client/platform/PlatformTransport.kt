package com.bravitro.engine.client.platform

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.russhwolf.settings.Settings

/** The log of daemon calls that failed before the daemon answered. */
object PlatformTransport {
    private val logger = Logger.withTag("PlatformTransport")

    /** Logs a call that failed with [code], with the state [key] stood at ([value]). */
    fun logRpcFailure(code: ErrorCode, key: String, value: String) {
        logger.w { "[RPC] ${code.code} $key=$value" }
    }
}

/** The setting that puts the client in mock mode: failures are shown as they come, unworded. */
const val USE_MOCK_KEY = "engine.use_mock"

val Settings.useMock: Boolean get() = getBoolean(USE_MOCK_KEY, false)
