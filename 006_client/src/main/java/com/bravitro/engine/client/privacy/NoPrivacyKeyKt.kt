package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.strings.UiString

/** No privacy string key is provided here. */
internal fun noPrivacyKey(): UiString? = null
