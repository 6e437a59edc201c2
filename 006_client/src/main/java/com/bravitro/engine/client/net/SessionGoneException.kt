/*
 * Internal exception whose message prefixes the given detail with "session gone: ".
 */
package com.bravitro.engine.client.net

internal class SessionGoneException(msg: String) : Exception("session gone: $msg")
