package com.bravitro.engine.client.net

/** Signals that the streamed session no longer exists. */
internal class SessionGoneException(msg: String) : Exception("session gone: $msg")
