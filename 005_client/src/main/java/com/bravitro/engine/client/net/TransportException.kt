package com.bravitro.engine.client.net

/**
 * Wraps a transport-level failure as its [cause].
 */
class TransportException(cause: Throwable) : Exception("Transport error", cause)
