package com.bravitro.engine.client.storage

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText

/** A folder operation was refused, e.g. because no account is signed in. */
open class FolderNotReadyException :
    IllegalStateException(
        DefaultStrings.get(UiText.PROJECT_FOLDER_NOT_READY),
    )
