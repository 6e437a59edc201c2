package com.bravitro.engine.client.auth

/** Signals a secure storage operation that ran past the budget of [window]. */
private class SecureStorageTimeoutException(window: ReauthWindow) : IllegalStateException(
    "Secure storage operation timed out after ${window.seconds} s",
)
