/*
 * Wraps a transport failure as its cause under a fixed message.
 */
package com.bravitro.engine.client.net

class ServiceUnreachableException(cause: Throwable) :
    Exception("Transport error", cause)
