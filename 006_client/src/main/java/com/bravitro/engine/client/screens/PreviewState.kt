package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.ImageBitmap

/** States of a file preview. */
sealed interface PreviewState {
    data object Loading : PreviewState

    data class Text(val value: String, val markdown: Boolean, val truncated: Boolean) : PreviewState

    /**
     * Data-class equality compares [bytes] by reference, so two images with equal contents are not
     * equal.
     */
    data class Image(val bytes: ByteArray, val mimeType: String) : PreviewState

    /** A playable audio clip. */
    data class Audio(val bytes: ByteArray, val mimeType: String) : PreviewState

    /** A PDF page; [bitmap] is the rendered page, or null. */
    data class Pdf(val page: Int, val count: Int, val bitmap: ImageBitmap? = null) : PreviewState

    data class Unavailable(val message: String) : PreviewState
}
