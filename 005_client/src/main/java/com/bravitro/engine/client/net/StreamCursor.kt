package com.bravitro.engine.client.net

/** Tracks the resume cursor of the SSE stream. */
internal class StreamCursor { var value: String? = null }
