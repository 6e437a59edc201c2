/*
 * Holds a view model and forwards calls to its onCheckRest.
 */
package com.bravitro.engine.client.screens

internal class CheckRestRef(private val receiver: ChatViewModel) {
    fun callOnCheckRest() = receiver.onCheckRest()
}
