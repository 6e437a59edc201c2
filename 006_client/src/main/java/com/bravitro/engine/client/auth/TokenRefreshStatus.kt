package com.bravitro.engine.client.auth

/** The outcome of a refresh attempt. */
enum class TokenRefreshStatus { REFRESHED, REFUSED, UNAVAILABLE }
