package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields are optional.
 */
@Serializable
public data class SkillAuditRequest(
    val name: String? = null,
    val strict: Boolean? = null,
    @SerialName("skills_dir")
    val skillsDir: String? = null,
)
