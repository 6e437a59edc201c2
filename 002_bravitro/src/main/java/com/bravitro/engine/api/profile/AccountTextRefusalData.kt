package com.bravitro.engine.api.profile

import com.bravitro.engine.api.memory.ImportField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Details of an account text refusal: the fields that were refused.
 */
@Serializable
data class AccountTextRefusalData(
    @SerialName(REFUSED_FIELDS) val refusedFields: List<ImportField> = emptyList(),
) {
    companion object {
        const val REFUSED_FIELDS = "refused_fields"
    }
}
