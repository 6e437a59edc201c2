package com.bravitro.engine.client.auth

/** What a password sign-up led to. */
enum class SignUpOutcome {
    /** The reply carried no user to confirm: the sign-up signed the user in. */
    SIGNED_IN,

    /** The e-mail already has an account; no new code was sent. */
    ALREADY_REGISTERED,

    /** The account was created and a confirmation code was sent. */
    CODE_SENT,
}
