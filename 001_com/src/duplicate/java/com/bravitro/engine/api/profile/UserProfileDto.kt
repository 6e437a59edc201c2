package com.bravitro.engine.api.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Wire DTO for the user profile. All fields default to "" / true so a partial
// or empty body still deserialises to a usable profile.
@Serializable
data class UserProfileDto(
    @SerialName("first_name") val firstName: String = "",
    @SerialName("last_name") val lastName: String = "",
    val city: String = "",
    val occupation: String = "",
    @SerialName("about_me") val aboutMe: String = "",
    @SerialName("reply_style") val replyStyle: String = "",
    // Memory switch. Defaults to on.
    val memory: Boolean = true,
) {
    /**
     * Trims every text field and caps it (80 chars for short fields, 1500 for
     * the two notes). The memory switch is kept as it is.
     */
    fun clamped(): UserProfileDto = copy(
        firstName = firstName.clampText(MAX_SHORT),
        lastName = lastName.clampText(MAX_SHORT),
        city = city.clampText(MAX_SHORT),
        occupation = occupation.clampText(MAX_SHORT),
        aboutMe = aboutMe.clampText(MAX_NOTE),
        replyStyle = replyStyle.clampText(MAX_NOTE),
    )

    /**
     * Ignores the memory switch, so an empty or default profile counts as blank even with memory
     * off.
     */
    val isBlank: Boolean
        get() = listOf(firstName, lastName, city, occupation, aboutMe, replyStyle).all { it.isBlank() }

    companion object {
        const val MAX_SHORT = 80
        const val MAX_NOTE = 1500
        /**
         * The second trim removes whitespace exposed by the cut. "ab cd" with max 3 becomes "ab "
         * and then "ab", so the result can be shorter than max.
         */
        private fun String.clampText(max: Int) = trim().take(max).trim()
    }
}
