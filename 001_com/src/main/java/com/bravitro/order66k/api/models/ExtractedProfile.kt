/*
 * Holds a serializable profile made of contact, skills, experience, education and language
 * sections, each under a fixed JSON key. Every section has a default, so decoding input that omits
 * one yields a default-constructed section, or an empty language list, instead of failing.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Extracted Profile Models
 */
@Serializable
data class ExtractedProfile(
    @SerialName("contact")
    val contact: ExtractedContact = ExtractedContact(),

    @SerialName("skills")
    val skills: ExtractedSkills = ExtractedSkills(),

    @SerialName("experience")
    val experience: ExtractedExperience = ExtractedExperience(),

    @SerialName("education")
    val education: ExtractedEducation = ExtractedEducation(),

    @SerialName("languages")
    val languages: List<ExtractedLanguage> = emptyList()
) {
    companion object {

    }
}
