package com.bravitro.engine.client.nav

import kotlinx.serialization.Serializable

/** Navigation target for the file tree panel. */
@Serializable
data object FileTreePanel
