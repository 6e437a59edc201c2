package com.bravitro.engine.client.render

import com.bravitro.engine.client.render.storeshots.StoreSceneDriver

/** The live-document top as a [StoreSceneDriver] callback. */
internal val LiveDocumentTopReference: (StoreSceneDriver) -> Unit = { renderer ->
    liveDocumentTop(renderer)
}
