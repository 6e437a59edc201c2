/*
 * Declares an exception type that carries no message or cause of its own.
 */
package com.bravitro.engine.client.screens

class ScreenError : Exception()
