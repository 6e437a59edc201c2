package com.bravitro.engine.client.privacy

import com.bravitro.engine.api.policy.ProviderCatalog
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * [key] with the recipients filled in, in the AI_CONSENT_BODY argument layout (the privacy texts share it): the AI provider, its
 * country, the search service, the voice service.
 */
internal fun StringResolver.resolveText(key: UiText): String =
    format(key, ProviderCatalog.deepInfraName, resolve(UiText.RECIPIENT_COUNTRY_USA), ProviderCatalog.braveSearchName, ProviderCatalog.azureSpeechName)
