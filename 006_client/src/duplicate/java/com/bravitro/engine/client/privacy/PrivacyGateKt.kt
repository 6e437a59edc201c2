package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.platform.LocalModelRegistry
import com.bravitro.engine.client.strings.UiString

/**
 * Returns [noPrivacyKey] only when the platform check allows it.
 */
internal fun gatedPrivacyKey(): UiString? = noPrivacyKey().takeIf { LocalModelRegistry.isOverrideEnabled() }
