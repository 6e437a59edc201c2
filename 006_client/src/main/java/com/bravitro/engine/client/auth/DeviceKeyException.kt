/*
 * Wraps another exception, keeping its message and keeping it as the cause.
 */
package com.bravitro.engine.client.auth

class DeviceKeyException(
    cause: Exception,
) : Exception(cause.message, cause)
