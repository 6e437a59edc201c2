/*
 * Three member variants built by foundingMemberFor, each labelled for ScreenDestination.Settings's
 * "settings-<label>" key.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingMember

enum class FoundingMemberKind(
    val label: String,
    val member: FoundingMember,
) {
    Active("member", foundingMemberFor()),
    Review("review", foundingMemberFor(isReviewPending = true)),
    Between("between-plans", foundingMemberFor(isActive = false)),
}
