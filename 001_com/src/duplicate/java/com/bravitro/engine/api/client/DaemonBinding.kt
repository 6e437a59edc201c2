package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The daemon binding of a task: `base_url` is the origin of the daemon that
 * owns the task.
 */
@Serializable
data class DaemonBinding(
    @SerialName("base_url")
    val baseUrl: String,
) {
    /**
     * Holds constants only; baseUrl has no default, so decoding fails unless base_url is present.
     */
    companion object {
        /// Placeholder origin used by test fixtures. The `.invalid` TLD is
        /// reserved and never resolves.
        const val FIXTURE_URL: String = "https://fixture.invalid"
    }
}
