package com.bravitro.engine.client.render

import com.bravitro.engine.client.render.storeshots.CaptureRenderer

/** The live-document top as a [CaptureRenderer] callback. */
internal val LiveDocumentTopReferenceCopy: (CaptureRenderer) -> Unit = { renderer ->
    openLiveDocument(renderer)
}
