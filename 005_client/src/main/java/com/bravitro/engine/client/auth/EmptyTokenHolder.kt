package com.bravitro.engine.client.auth

/** The account address kept from an earlier sign-in for the start's shared text: this client keeps none. */
object EmptyTokenHolder {
    fun nothing(): String? = null
}
