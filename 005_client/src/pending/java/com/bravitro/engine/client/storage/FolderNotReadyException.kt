package com.bravitro.engine.client.storage

import com.bravitro.engine.client.EngineStrings
import com.bravitro.engine.client.strings.UiText

/** A folder operation was refused, e.g. because no account is signed in. */
open class FolderNotReadyException :
    IllegalStateException(
        EngineStrings.get(UiText.PROJECT_FOLDER_NOT_READY),
    )
