/*
 * A plain exception that carries only a message string.
 */
package com.bravitro.engine.client.auth

class AuthException(message: String) : Exception(message)
