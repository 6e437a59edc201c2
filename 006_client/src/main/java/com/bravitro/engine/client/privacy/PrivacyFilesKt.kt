package com.bravitro.engine.client.privacy

import com.bravitro.engine.client.strings.UiString

/** String key for the files-on-device privacy notice. */
internal fun privacyFilesOnDeviceKey() = UiString.PRIVACY_FILES_ON_DEVICE
