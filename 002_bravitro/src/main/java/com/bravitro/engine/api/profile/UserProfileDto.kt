/*
 * Serializable profile record whose snake_case JSON names map onto Kotlin fields, with defaults so
 * missing keys decode as empty text, memory on and no account. clamped() enforces the companion's
 * length limits, and isBlank looks only at the six text fields.
 */
package com.bravitro.engine.api.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserProfileDto(
    @SerialName("first_name") val firstName: String = "",
    @SerialName("last_name") val lastName: String = "",
    val city: String = "",
    val occupation: String = "",
    @SerialName("about_me") val aboutMe: String = "",
    @SerialName("reply_style") val replyStyle: String = "",
    val memory: Boolean = true,
    val account: AccountRecordDto? = null,
) {
    /** Trims each text field and cuts it to its length limit; memory and account are kept. */
    fun clamped(): UserProfileDto = copy(
        firstName = firstName.trim().take(MAX_SHORT).trim(),
        lastName = lastName.trim().take(MAX_SHORT).trim(),
        city = city.trim().take(MAX_SHORT).trim(),
        occupation = occupation.trim().take(MAX_SHORT).trim(),
        aboutMe = aboutMe.trim().take(MAX_NOTE).trim(),
        replyStyle = replyStyle.trim().take(MAX_NOTE).trim(),
    )

    /**
     * Ignores memory and account, so a profile holding only an account still counts as blank.
     */
    val isBlank: Boolean
        get() = listOf(firstName, lastName, city, occupation, aboutMe, replyStyle).all { it.isBlank() }

    companion object {
        const val MAX_SHORT = 80
        const val MAX_NOTE = 1500
    }
}
