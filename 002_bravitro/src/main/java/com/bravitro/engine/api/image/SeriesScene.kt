package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One scene in a series. */
@Serializable
public data class SeriesScene(
    public val id: String,
    public val summary: String,
    /** Prompt text for this scene. */
    public val prompt: String = "",
    /** On-image lettering, if any. */
    public val lettering: String? = null,
    /** The voiceover this scene adds, if any. */
    public val narration: String? = null,
    public val motion: String? = null,
    public val seconds: Double = 5.0,
    public val transition: SeriesTransition = SeriesTransition.CUT,
    /** Ids of the characters who appear in this scene. */
    public val cast: List<String> = emptyList(),
    @SerialName("user_text")
    public val userText: String? = null,
    public val approval: String? = null,
    @SerialName("text_seal")
    public val textSeal: String? = null,
    @SerialName("meta_seal")
    public val metaSeal: String? = null,
)
