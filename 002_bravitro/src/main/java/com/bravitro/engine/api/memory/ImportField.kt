/*
 * Describes the profile fields that imported text can fill, each tied to either the personal or
 * the business profile and a character cap. addedTo merges a new value into existing text and
 * cutWhenAdded reports how much of that value the cap would drop. valueIn reads the field from the
 * matching profile, and applyTo writes a value into a copy of it.
 */
package com.bravitro.engine.api.memory

import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto

import kotlinx.serialization.Serializable

@Serializable
enum class ImportField(
    val business: Boolean,
    val maxChars: Int
) {
    FIRST_NAME(business = false, maxChars = 80),
    LAST_NAME(business = false, maxChars = 80),
    CITY(business = false, maxChars = 80),
    OCCUPATION(business = false, maxChars = 80),
    ABOUT_ME(business = false, maxChars = 1500),
    REPLY_STYLE(business = false, maxChars = 1500),
    BUSINESS_NAME(business = true, maxChars = 80),
    BUSINESS_KIND(business = true, maxChars = 80),
    BUSINESS_LOCATION(business = true, maxChars = 80),
    BUSINESS_CUSTOMERS(business = true, maxChars = 400),
    BUSINESS_TONE(business = true, maxChars = 400),
    BUSINESS_UNITS(business = true, maxChars = 80);

    /**
     * True for the eight fields capped at 80 characters; the 400 and 1500 caps count as
     * multi-line.
     */
    val oneLine: Boolean get() = maxChars <= 80

    // Appends the value on a new line unless it is blank or already present, capped at maxChars.
    fun addedTo(current: String, value: String): String {
        val base = current.trim()
        val next = value.trim()
        // The check is a substring match, so adding "Ann" to "Anna Lee" changes nothing.
        if (next.isEmpty() || base.contains(next)) return base
        val merged = if (base.isEmpty()) next else "$base\n$next"
        // Trimming after the cut drops trailing whitespace left at the cap, so the result can be
        // shorter than maxChars.
        return merged.take(maxChars).trim()
    }

    // Number of characters of the value that addedTo would cut off.
    fun cutWhenAdded(current: String, value: String): Int {
        val base = current.trim()
        val next = value.trim()
        if (next.isEmpty() || base.contains(next)) return 0
        // The 1 counts the newline addedTo inserts: base 70, value 20, cap 80 gives 91, so 11
        // characters are cut.
        val merged = if (base.isEmpty()) next.length else base.length + 1 + next.length
        // The clamp keeps the count within the value itself; a 100-character base with cap 80
        // reports the whole value cut.
        return (merged - maxChars).coerceIn(0, next.length)
    }

    fun valueIn(profile: UserProfileDto, business: BusinessProfileDto): String = when (this) {
        FIRST_NAME -> profile.firstName
        LAST_NAME -> profile.lastName
        CITY -> profile.city
        OCCUPATION -> profile.occupation
        ABOUT_ME -> profile.aboutMe
        REPLY_STYLE -> profile.replyStyle
        BUSINESS_NAME -> business.name
        BUSINESS_KIND -> business.kind
        BUSINESS_LOCATION -> business.location
        BUSINESS_CUSTOMERS -> business.customers
        BUSINESS_TONE -> business.tone
        BUSINESS_UNITS -> business.units
    }

    /**
     * Only the profile owning this field is copied and changed; the other is returned as passed,
     * and the value is stored without applying maxChars.
     */
    fun applyTo(
        profile: UserProfileDto,
        business: BusinessProfileDto,
        value: String
    ): Pair<UserProfileDto, BusinessProfileDto> = when (this) {
        FIRST_NAME -> profile.copy(firstName = value) to business
        LAST_NAME -> profile.copy(lastName = value) to business
        CITY -> profile.copy(city = value) to business
        OCCUPATION -> profile.copy(occupation = value) to business
        ABOUT_ME -> profile.copy(aboutMe = value) to business
        REPLY_STYLE -> profile.copy(replyStyle = value) to business
        BUSINESS_NAME -> profile to business.copy(name = value)
        BUSINESS_KIND -> profile to business.copy(kind = value)
        BUSINESS_LOCATION -> profile to business.copy(location = value)
        BUSINESS_CUSTOMERS -> profile to business.copy(customers = value)
        BUSINESS_TONE -> profile to business.copy(tone = value)
        BUSINESS_UNITS -> profile to business.copy(units = value)
    }
}
