/*
 * Predicate over the deliverables cache: an operation counts as known when it is cached or listed
 * as pending in the queue.
 */
package com.bravitro.engine.client.screens

/**
 * Tells whether the deliverable for [ref] is already cached or still pending.
 */
internal class ShareCacheKeyFilter(
    private val ref: SeriesFrameView,
    private val controller: ImageGenerationController,
) {

    suspend fun evaluate(input: Map<String, MediaFile>): Boolean {
        // A pending match returns true even though the map has no entry yet.
        return ref.operationId in input || ref.operationId in controller.imagePipeline.loadingKeys.value
    }
}
