/*
 * Sends an age-confirmation claim to the account store by wrapping it in an account record
 * request.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.profile.AccountRecordRequest
import com.bravitro.engine.api.profile.AgeConfirmationClaim

internal class AgeClaimSubmitter(private val client: AccountStateStore) {
    suspend operator fun invoke(claim: AgeConfirmationClaim) {
        client.fetchAccountRecord(
            AccountRecordRequest(ageConfirmation = claim),
        )
    }
}
