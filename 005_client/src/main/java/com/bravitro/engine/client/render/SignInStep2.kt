package com.bravitro.engine.client.render

/**
 * One step of the age-gate sheet's journey: the file-name [slug] and the tagged
 * elements tapped to reach it.
 */
internal enum class SignInStep2(val slug: String, val path: List<String>) {
    /**
     * Each step's path is tapped in order from the sheet's launch state, so later taps rely on the
     * earlier ones having changed the sheet.
     */
    CREATE_ACCOUNT("create-account", listOf("engine.sign_in.mode_toggle")),
    /**
     * Starts with the same toggle as the create-account step, then ticks the age confirmation.
     */
    CREATE_ACCOUNT_CONFIRMED(
        "create-account-confirmed",
        listOf("engine.sign_in.mode_toggle", "engine.sign_in.age_confirm"),
    ),

    /** The sheet as it opens, nothing tapped. */
    SIGN_IN("sign-in", emptyList()),

    /** Taps the Apple sign-in button. */
    SIGN_IN_PROVIDER_ASKS("sign-in-provider-asks", listOf("engine.sign_in.apple")),

    /** Taps the one-time-code option. */
    EMAIL_CODE("email-code", listOf("engine.sign_in.use_otp")),
}
