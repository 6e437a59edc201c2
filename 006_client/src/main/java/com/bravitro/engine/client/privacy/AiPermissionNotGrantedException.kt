package com.bravitro.engine.client.privacy

import java.util.concurrent.CancellationException

/**
 * Cancellation raised when AI permission has not been granted.
 */
class AiPermissionNotGrantedException : CancellationException("AI permission is not granted")
