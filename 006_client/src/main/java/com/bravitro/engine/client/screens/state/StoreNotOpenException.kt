package com.bravitro.engine.client.screens.state

/**
 * Thrown when the saved-work store is not open for the current account.
 */
class StoreNotOpenException : IllegalStateException("the saved-work store is not open for this account")
