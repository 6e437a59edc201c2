/*
 * Exception subclass that carries only a message and adds no fields.
 */
package com.bravitro.engine.client.auth

public class AuthException(message: String) : Exception(message)
