package com.bravitro.engine.client.screens

import com.bravitro.engine.client.storage.ProjectFolderBinding

/**
 * Ends the folder access a preview read took through [ProjectFolderBinding.findOwnedBinding]. This
 * desktop build opens the bound folder for each read (ProjectFileStore) and holds no grant past it,
 * so there is nothing left to hand back.
 */
internal fun ProjectFolderBinding.release() = Unit
