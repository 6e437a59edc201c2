package com.bravitro.engine.client.net

/** SSE stream closed by the server. */
internal class StreamClosedException : Exception("SSE stream closed by server")
