/*
 * Suspending operations for planning a series, starting it, and reading its status.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.SeriesBrief
import com.bravitro.engine.api.image.SeriesLookup
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.image.SeriesStatus

interface SeriesApi {
    suspend fun planSeries(request: SeriesPlanRequest): SeriesBrief
    suspend fun startSeries(request: SeriesStartRequest): SeriesStatus
    /**
     * Returns a nullable status, unlike fetchSeriesStatus, which declares a non-null SeriesStatus
     * for the same lookup.
     */
    suspend fun getSeriesStatus(target: SeriesLookup): SeriesStatus?
    suspend fun fetchSeriesStatus(target: SeriesLookup): SeriesStatus
}
