/*
 * Fills the consent-screen template with fixed provider names, the formatted browse-effort label
 * and the policy's third-party assistant services joined by commas.
 */
package com.bravitro.engine.client.privacy

import com.bravitro.engine.api.policy.ProviderPolicy
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Formats [template] with the provider names shown on the consent screen.
 */
internal fun buildProviderSummary(
    resolver: StringResolver,
    template: UiText,
): String {
    val effort = EffortLabels.resolve(ProviderPolicy.BrowseEffort)
    // Arguments are positional, so their order must match the template's placeholders.
    return resolver.format(
        template,
        "DeepInfra",
        resolver.format(effort),
        "Brave Search",
        "Microsoft Azure Speech",
        ProviderPolicy.ASSISTANT_THIRD_PARTY_SERVICES.joinToString(", "),
    )
}
