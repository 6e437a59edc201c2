package com.bravitro.engine.client.privacy

import java.util.concurrent.CancellationException

/** Signals, as a [CancellationException], that AI permission has not been granted. */
class PermissionDeniedException : CancellationException("AI permission is not granted")
