package com.bravitro.engine.client.storage

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText

internal val LOG = Logger.withTag("ProjectBinding")

/** Throws unless [folder] is usable as [owner]'s project folder below [root]. */
fun requireFolderInAccount(
    folder: String,
    root: String,
    owner: String,
) {
    val normalizedFolder = folder.replace('\\', '/').trimEnd('/')
    val normalizedRoot = root.replace('\\', '/').trimEnd('/')
    val internalRoot = "$normalizedRoot/${ProjectFolderBinding.ACCOUNTS_DIR}"
    val ownerRoot = "$normalizedRoot/${ProjectFolderBinding.accountPath(owner)}"
    // Neither the root, one of its ancestors nor the accounts directory itself; inside
    // the accounts directory only this owner's namespace.
    require(
        normalizedFolder != normalizedRoot &&
            !normalizedRoot.startsWith("$normalizedFolder/") &&
            normalizedFolder != internalRoot &&
            (!normalizedFolder.startsWith("$internalRoot/") || normalizedFolder.startsWith("$ownerRoot/")),
    ) { DefaultStrings.get(UiText.PROJECT_FOLDER_NOT_READY) }
}
