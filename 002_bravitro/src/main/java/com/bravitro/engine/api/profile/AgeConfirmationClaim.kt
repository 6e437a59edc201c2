package com.bravitro.engine.api.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Age confirmation payload.
 *
 * * [region]: optional region code, `null` when none was given.
 * * [oldEnough]: whether the user confirmed being old enough, `true` by default.
 * * [appVersion]: the app version the user confirmed under.
 * * [source]: where the confirmation came from, `"sign-in"` by default.
 */
@Serializable
data class AgeConfirmationClaim(
    val region: String? = null,
    @SerialName("old_enough")
    val oldEnough: Boolean = true,
    @SerialName("app_version")
    val appVersion: String,
    val source: String = "sign-in",
) {
    /**
     * Though empty, it holds the generated serializer() and lets extension functions be called as
     * AgeConfirmationClaim.name().
     */
    companion object
}
