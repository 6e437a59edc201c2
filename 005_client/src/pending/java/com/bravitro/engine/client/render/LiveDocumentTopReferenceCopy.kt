package com.bravitro.engine.client.render

import com.bravitro.engine.client.render.storeshots.StoreSceneDriver

/** The live-document top as a [StoreSceneDriver] callback. */
internal val LiveDocumentTopReferenceCopy: (StoreSceneDriver) -> Unit = { renderer ->
    liveDocumentTop(renderer)
}
