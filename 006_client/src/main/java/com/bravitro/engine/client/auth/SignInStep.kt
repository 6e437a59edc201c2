/*
 * Lists three sign-in step states as plain enum constants without data.
 */
package com.bravitro.engine.client.auth

enum class SignInStep {
    CODE_SENT,
    SIGNED_IN,
    ALREADY_REGISTERED
}
