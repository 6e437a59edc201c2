/*
 * Serializable set of integer counts for an audit, with a total and one count per status category;
 * nothing here checks that the categories add up to the total.
 */
package com.bravitro.engine.api.verification

import kotlinx.serialization.Serializable

@Serializable
data class DepsAuditSummary(
    val total: Int,
    val fresh: Int,
    val outdated: Int,
    val pinnedOutdated: Int,
    val deprecated: Int,
    val yanked: Int,
    val unresolvable: Int,
) {
    companion object
}
