/*
 * Holds the fixed string tokens the client compares against for boot progress, font loading and
 * the sign-in screens; const vals are inlined at each use, and the object has no state or call
 * order.
 */
package com.bravitro.engine.client

import kotlin.collections.listOf

/**
 * Identifier strings shared across the client.
 */
object ClientConstants {
    // --- boot identifiers ---
    const val APP_STARTED: String = "app-started"
    const val APP_DRAWN: String = "app-drawn"
    const val DATA_BOOT: String = "data-boot"
    const val DRAWN: String = "drawn"
    const val FAILED: String = "failed"
    const val UNSUPPORTED: String = "unsupported"
    const val BOOT_ERROR: String = "boot-error"
    const val STRINGS: String = "strings"

    // --- font-host identifiers ---
    const val FONTS_NOTO_PATH: String = "fonts/noto"
    /**
     * Ends with a slash, so appending a relative font path such as NOTO_SANS_MONO_FONT_PATH gives
     * a full URL.
     */
    const val FONTS_BASE_URL: String = "https://fonts.gstatic.com/s/"
    /**
     * Anchored regex for a relative font path: a lowercase alphanumeric folder, a "v" plus digits
     * segment, a name of letters, digits, underscores or hyphens, an optional dot and digits, then
     * ".woff2".
     */
    const val WOFF2_PATH_PATTERN: String = "^[a-z0-9]+/v[0-9]+/[A-Za-z0-9_-]+(\\.[0-9]+)?\\.woff2$"
    /**
     * Matches WOFF2_PATH_PATTERN: folder "notosansmono", version "v37", then a name with no dotted
     * number before ".woff2".
     */
    const val NOTO_SANS_MONO_FONT_PATH: String = "notosansmono/v37/BngrUXNETWXI6LwhGYvaxZikqZqK6fBq6kPvUce2oAZcdthSBUsYck4-_FNJ093dVWYVP8c9MA.woff2"

    // --- auth-gate lifecycle/view tokens ---
    // Lifecycle / aggregate-state tokens:
    const val IDLE: String = "idle"
    const val BUSY: String = "busy"
    const val SIGNED_IN: String = "signed-in"
    const val LEFT: String = "left"
    /**
     * Not const because a List is not a compile-time constant; a contains check on it matches only
     * BUSY and SIGNED_IN.
     */
    val BUSY_AND_SIGNED_IN_STATES: List<String> = listOf(BUSY, SIGNED_IN)

    // View / navigation tokens:
    const val FIRST_SCREEN_SIGNED_IN: String = "first-screen-signed-in"
    const val APP_SIGNED_IN: String = "app-signed-in"
    const val FIRST_SCREEN_APP_SIGN_IN: String = "first-screen-app-sign-in"

    // Navigation transition tokens:
    const val FIRST_SCREEN_TOUR: String = "first-screen-tour"
    const val FIRST_SCREEN_SHOWN: String = "first-screen-shown"
    const val FIRST_SCREEN_LEFT: String = "first-screen-left"
    const val FIRST_SCREEN_EMAIL: String = "first-screen-email"
    const val FIRST_SCREEN_SEND: String = "first-screen-send"
    const val FIRST_SCREEN_CODE: String = "first-screen-code"
    const val FIRST_SCREEN_VERIFY: String = "first-screen-verify"
    const val FIRST_SCREEN_PLAN: String = "first-screen-plan"
    const val FIRST_SCREEN_PASSWORD: String = "first-screen-password"
    const val FIRST_SCREEN_MODE: String = "first-screen-mode"
    const val FIRST_SCREEN_FORGOT: String = "first-screen-forgot"
    const val FIRST_SCREEN_RESET_CODE: String = "first-screen-reset-code"
    const val FIRST_SCREEN_NEW_PASSWORD: String = "first-screen-new-password"
    const val FIRST_SCREEN_EXIT: String = "first-screen-exit"
    const val FIRST_SCREEN_CONTINUE: String = "first-screen-continue"
    const val FIRST_SCREEN_ANOTHER: String = "first-screen-another"
    /**
     * Holds the same string as FIRST_SCREEN_TOUR, so a string comparison cannot tell the two
     * apart.
     */
    const val FIRST_SCREEN_TOUR_REPEAT: String = "first-screen-tour"
    const val FIRST_SCREEN_HAVE_ACCOUNT: String = "first-screen-have-account"
}
