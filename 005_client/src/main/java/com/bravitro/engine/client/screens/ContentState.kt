package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.ImageBitmap

/** Display state of a content item. */
sealed interface ContentState {
    data object Loading : ContentState

    data class Text(
        val value: String,
        val markdown: Boolean,
        val truncated: Boolean,
    ) : ContentState

    /**
     * Holds raw encoded bytes; decoding happens where the image is shown.
     */
    data class Image(
        val bytes: ByteArray,
    ) : ContentState

    data class Audio(
        val bytes: ByteArray,
        val mimeType: String,
    ) : ContentState

    /**
     * page and count come without a bitmap until the page has been rendered.
     */
    data class Pdf(
        val page: Int,
        val count: Int,
        /** Current page as a bitmap, or null when none is available yet. */
        val bitmap: ImageBitmap? = null,
    ) : ContentState

    data class Unavailable(
        val message: String,
    ) : ContentState
}
