package com.bravitro.engine.client.net

/** The server answered the SSE stream attempt with an error [status]. */
internal class ServerErrorException(val status: Int, msg: String) :
    Exception("stream server error $status: $msg")
