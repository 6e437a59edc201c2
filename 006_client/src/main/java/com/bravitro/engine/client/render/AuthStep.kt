package com.bravitro.engine.client.render

/**
 * One step of the auth flow.
 *
 * [path] lists the element ids leading to the step.
 */
enum class AuthStep(
    val id: String,
    val path: List<String>,
) {
    /**
     * Empty path: this step is reached without following any element.
     */
    SIGN_IN("sign-in", emptyList()),

    SIGN_UP("sign-up", listOf("engine.sign_in.mode_toggle")),

    EMAIL_CODE("email-code", listOf("engine.sign_in.use_otp")),

    RESET("reset", listOf("engine.sign_in.forgot_password")),
}
