/*
 * Internal exception keeping the HTTP status as a field and embedding it in the message.
 */
package com.bravitro.engine.client.net

internal class ServerErrorException(val status: Int, msg: String) : Exception("stream server error $status: $msg")
