/*
 * Holds a handler so its retry-save action can be called later through this reference.
 */
package com.bravitro.engine.client.screens

class RetrySaveReference(private val handler: AudioActionHandler) {
    val receiver = handler
    fun invokeRetrySave() = receiver.retrySave()
}
