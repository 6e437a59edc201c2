/*
 * Public exception whose message prefixes the given detail with "stream unauthorized: ".
 */
package com.bravitro.engine.client.net

class UnauthorizedException(msg: String) : Exception("stream unauthorized: $msg")
