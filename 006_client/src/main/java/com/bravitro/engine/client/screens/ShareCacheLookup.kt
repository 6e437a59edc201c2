/*
 * Suspends on the deliverables flow until the operation is known, then reads its entry from that
 * emission.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope

/**
 * Waits until the deliverable for [ref] is cached or pending, then returns the cached one, if any.
 */
internal class ShareCacheLookup(
    private val controller: ImageGenerationController,
    private val ref: SeriesFrameView,
) {

    suspend fun evaluate(scope: CoroutineScope): MediaFile? {
        // first waits for the filter to pass; if it passed only because the operation is pending,
        // the indexing yields null.
        return controller.imagePipeline.pages.first {
            ShareCacheKeyFilter(ref, controller).evaluate(it)
        }[ref.operationId]
    }
}
