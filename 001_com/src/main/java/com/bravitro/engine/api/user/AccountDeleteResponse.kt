package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Account deletion response.
 *
 * [rowsDeleted] is the number of deleted rows. [identityDeleted] tells whether
 * the sign-in identity was deleted as well; when it is false the application
 * data is gone but the identity deletion is not confirmed.
 */
@Serializable
data class AccountDeleteResponse(
    @SerialName("rows_deleted")
    val rowsDeleted: Long,
    @SerialName("identity_deleted")
    val identityDeleted: Boolean,
) {
    /**
     * Kept in the companion so the message is readable without an instance and stays out of the
     * serialized rows_deleted and identity_deleted fields.
     */
    companion object {
        /** Shown when [identityDeleted] is false. */
        const val INCOMPLETE_MESSAGE =
            "Your application data was removed, but deletion of your sign-in identity is not confirmed. Retry deletion to finish."
    }
}
