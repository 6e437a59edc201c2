/*
 * Suspending predicate that compares a string with the controller's account id using plain string
 * equality.
 */
package com.bravitro.engine.client.screens

/**
 * Tells whether a key equals the controller's account id.
 */
internal class ShareKeyMatcher(
    private val controller: ImageGenerationController,
) {

    suspend fun evaluate(input: String): Boolean {
        return input == controller.accountId
    }
}
