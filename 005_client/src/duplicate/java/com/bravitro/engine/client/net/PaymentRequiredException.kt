package com.bravitro.engine.client.net

/** The server requires payment before it serves the SSE stream. */
internal class PaymentRequiredException(msg: String) : Exception("stream payment required: $msg")
