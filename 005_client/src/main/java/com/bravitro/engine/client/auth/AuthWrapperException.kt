package com.bravitro.engine.client.auth

/**
 * Wraps [cause], keeping its message.
 */
class AuthWrapperException(cause: Exception) : Exception(cause.message, cause)
