/*
 * Lists the ways a stored answer can be missing, where only expiry carries a message.
 */
package com.bravitro.engine.client.screens

internal sealed interface StoredAnswerState {
    data object NeverStored : StoredAnswerState
    data object Unreachable : StoredAnswerState
    data class Expired(val message: String) : StoredAnswerState
}
