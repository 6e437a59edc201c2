package com.bravitro.engine.client.privacy

import com.bravitro.engine.api.policy.PolicyRegistry
import com.bravitro.engine.client.strings.BundleFactory
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/** Formats [message] with the service providers, the active policy, all policy names and the retention periods. */
fun buildPrivacyDisclosure(
    resolver: StringResolver,
    message: UiString,
): String = resolver.format(
    message,
    "DeepInfra",
    resolver.resolve(BundleFactory.create(PolicyRegistry.activePolicy())),
    "Brave Search",
    "Microsoft Azure Speech",
    PolicyRegistry.allNames().joinToString(", "),
    resolver.format(UiString.PRIVACY_RETENTION_YEARS, 3),
    resolver.format(UiString.PRIVACY_RETENTION_YEARS, 3),
)
