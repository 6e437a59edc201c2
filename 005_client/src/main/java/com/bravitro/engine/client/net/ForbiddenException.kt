package com.bravitro.engine.client.net

/** The server refused the SSE stream. */
class ForbiddenException(msg: String) : Exception("stream forbidden: $msg")
