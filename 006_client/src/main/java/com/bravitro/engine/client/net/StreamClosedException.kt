/*
 * Internal exception with a fixed message for an SSE stream closed by the server.
 */
package com.bravitro.engine.client.net

internal class StreamClosedException : Exception("SSE stream closed by server")
