/*
 * Declares one shared timeout constant for the auth package.
 */
package com.bravitro.engine.client.auth

/**
 * Twenty seconds, counted in milliseconds.
 */
const val TIMEOUT_MS = 20_000L
