/*
 * IllegalStateException subtype with only a message; IllegalStateException handlers catch it too.
 */
package com.bravitro.engine.client.screens

internal class ScreenStateException(message: String) : IllegalStateException(message)
