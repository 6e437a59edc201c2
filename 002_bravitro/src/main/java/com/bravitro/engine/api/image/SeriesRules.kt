package com.bravitro.engine.api.image

object SeriesRules {
    const val SERIES_FORMAT = "series-format"

    const val SCALE_FACTOR = 5.0

    /** Most reference images one series can use. */
    const val MAX_SERIES_REFERENCES = 3

    /** Builds a series id of the form `first-second-rN`. */
    fun buildSeriesId(themeId: String, styleId: String, width: Int): String =
        "$themeId-$styleId-r$width"

    /** Returns an error line when the request keeps words of more than
     *  [maxScenes] scenes, else null. */
    fun checkKeptWords(request: SeriesPlanRequest, maxScenes: Int): String? =
        if (request.keptWords.size > maxScenes) "Keep up to $maxScenes scenes you wrote." else null

    /** Checks a whole-series drawing request before anything is made and
     *  returns the first error line, or null when it is valid. */
    fun validateSeriesStart(request: SeriesStartRequest): String? {
        val scenes = request.plan.scenes
        // Checks run in this order and only the first failure is returned, so reordering changes
        // which message the user sees.
        return when {
            scenes.isEmpty() -> "Add at least one scene."
            scenes.map { it.id }.distinct().size != scenes.size -> "Each scene must have its own id."
            // A blank prompt is treated as a scene that changed after planning.
            scenes.any { it.prompt.isBlank() } -> "Some scenes changed since they were planned. Plan them again before drawing."
            request.references.size > MAX_SERIES_REFERENCES -> "Choose up to $MAX_SERIES_REFERENCES reference images for a series."
            request.references.distinct().size != request.references.size -> "Each reference image must be different."
            // Every requested scene id must be in the plan; an empty sceneIds list passes.
            !request.sceneIds.all { id -> scenes.any { it.id == id } } -> "That scene is no longer in the series."
            request.size !in PictureSizing.sizePresets -> "Choose a resolution."
            request.requestedText.isBlank() -> "Describe the series you want to create."
            else -> null
        }
    }
}
