/*
 * Public exception whose message prefixes the given detail with "stream forbidden: ".
 */
package com.bravitro.engine.client.net

class StreamForbiddenException(msg: String) : Exception("stream forbidden: $msg")
