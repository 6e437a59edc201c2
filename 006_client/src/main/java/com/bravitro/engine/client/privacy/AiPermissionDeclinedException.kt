package com.bravitro.engine.client.privacy

import java.util.concurrent.CancellationException

/**
 * Cancellation raised when AI permission is declined.
 */
open class AiPermissionDeclinedException(
    message: String = "AI permission declined",
) : CancellationException(message)
