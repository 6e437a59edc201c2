package com.bravitro.engine.client.render

/** One step of the sign-in gate, with its id and the path of controls that leads to it. */
enum class SignInStep(val id: String, val path: List<String>) {
    /**
     * An empty path means the sign-in step is reached with no control pressed.
     */
    SIGN_IN("sign-in", emptyList()),
    /**
     * Each path lists the control ids pressed in order to reach the step.
     */
    SIGN_UP("sign-up", listOf("engine.sign_in.mode_toggle")),
    EMAIL_CODE("email-code", listOf("engine.sign_in.use_otp")),
    RESET("reset", listOf("engine.sign_in.forgot_password")),
}
