package com.bravitro.engine.api.image

import com.bravitro.engine.api.artifacts.DeliverableNames

/** Pure-logic helpers for the image generator. */
object ImageSizing {
    /** Most reference images one request may carry. */
    const val MAX_REFERENCE_IMAGES = 4

    const val MAX_PROMPT_LENGTH = 4000

    const val DEFAULT_SIZE = "1.5K"

    /** Largest image size, in bytes. */
    const val MAX_IMAGE_BYTES = 32 * 1024 * 1024

    const val SIDE_STEP = 16
    const val MAX_STANDARD_SIDE = 1920

    val SIDE_RANGE = 512..2048
    /**
     * 921,600 is 1280×720; a premium size whose pixel product falls outside this range is rescaled
     * by clampSize.
     */
    val PIXEL_COUNT_RANGE = 921_600L..4_624_220L

    const val FORMAT_JPEG = "jpeg"
    val JPEG_FORMATS = listOf("jpeg")
    val SUPPORTED_FORMATS = listOf("png", "jpeg")

    val ALLOWED_EXTENSIONS = setOf("png", "jpg", "jpeg")

    val QUALITY_MODES = listOf("standard", "fast")

    val BACKGROUND_MODES = listOf("opaque", "transparent")

    /** Standard dollar cost per 1024×1024 pixels. */
    const val COST_PER_MEGAPIXEL = 0.014

    fun sizeTiers(): List<String> = listOf("1K", "1.5K", "2K")

    /** Fits [size] to [aspect] by keeping its first edge as the long edge and
     *  deriving the step-aligned short edge from the ratio. Square and
     *  unparseable sizes are returned unchanged. */
    fun fitToAspect(size: String, aspect: AspectRatio, premium: Boolean = false): String {
        if (aspect == AspectRatio.SQUARE) return size
        val longEdge = parseSize(size, premium)?.first ?: return size
        // Shorter component over longer, so portrait and landscape share a ratio; 16:9 gives
        // 0.5625, and a 1536 long edge becomes round(1536 × 0.5625 / 16) × 16 = 864.
        val ratio = minOf(aspect.width, aspect.height).toDouble() / maxOf(aspect.width, aspect.height)
        val shortEdge = (kotlin.math.round(longEdge * ratio / SIDE_STEP).toInt() * SIDE_STEP)
            .coerceIn(minOf(SIDE_RANGE.first, longEdge), longEdge)
        // Width above height puts the long edge first, giving "1536x864" for WIDE and "864x1536"
        // for STORY.
        return if (aspect.width > aspect.height) "${longEdge}x$shortEdge" else "${shortEdge}x$longEdge"
    }

    fun parseSize(size: String, premium: Boolean = false): Pair<Int, Int>? = when (size) {
        "1K" -> 1024 to 1024
        "1.5K" -> 1536 to 1536
        "2K" -> if (premium) 2048 to 2048 else 1920 to 1920
        else -> SIZE_PATTERN.matchEntire(size)?.destructured?.let { (width, height) ->
            width.toInt() to height.toInt()
        }
    }

    fun buildFileName(timestamp: String, index: Int, format: String): String {
        return "image-$timestamp-$index.$format"
    }

    fun formatsFor(premium: Boolean): List<String> {
        return if (premium) SUPPORTED_FORMATS else JPEG_FORMATS
    }

    fun isAllowedExtension(fileName: String): Boolean {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return extension in ALLOWED_EXTENSIONS
    }

    /** Image MIME from the file's magic bytes — never from the file name. */
    fun detectMimeType(bytes: ByteArray): String? = when {
        // Requiring 24 bytes ensures the IHDR width and height are present, not just the 8-byte
        // signature.
        bytes.size >= 24 &&
            PNG_SIGNATURE.indices.all { (bytes[it].toInt() and 0xFF) == PNG_SIGNATURE[it] } -> "image/png"
        bytes.size >= 4 &&
            bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes[2] == 0xFF.toByte() -> "image/jpeg"
        else -> null
    }

    /** Whether [bytes] is a PNG that declares transparency: the IHDR color
     *  type (6 = RGBA, 4 = gray+alpha) or a `tRNS` chunk. The chunks are
     *  walked by their declared lengths; a chunk that does not fit inside
     *  the file ends the check with false. */
    fun hasTransparency(bytes: ByteArray): Boolean {
        if (detectMimeType(bytes) != "image/png" || bytes.size < 26) return false
        // Byte 25 is the IHDR color type, which sits right after the signature, the chunk header
        // and the width, height, bit depth bytes.
        if (bytes[25].toInt() in listOf(4, 6)) return true
        var offset = PNG_SIGNATURE.size
        while (offset + 12 <= bytes.size) {
            var length = 0L
            // The chunk length is a big-endian unsigned 32-bit value; a Long holds it without a
            // sign flip.
            for (i in 0 until 4) length = (length shl 8) or (bytes[offset + i].toLong() and 0xFF)
            // A chunk costs 12 bytes beyond its data (length, type and CRC). A declared length
            // past the file end stops the walk, so a corrupt length cannot index out of bounds.
            if (length > Int.MAX_VALUE || offset + 12 + length > bytes.size) return false
            if (bytes.decodeToString(offset + 4, offset + 8) == "tRNS") return true
            offset += 12 + length.toInt()
        }
        return false
    }

    /** Whether the downloaded image can be saved verbatim: PNG requested,
     *  exactly one image came back, and it carries transparency. */
    fun canPassThroughAsPng(requestedFormat: String, downloads: List<ByteArray>): Boolean =
        requestedFormat == "png" && downloads.size == 1 && hasTransparency(downloads.single())

    /** Whether a transparent background was asked for and [format] is PNG. */
    fun isTransparentPng(transparent: Boolean, format: String): Boolean =
        transparent && format == "png"

    /** Whether [location] is a deliverable file named like this generator's
     *  output. */
    fun isGeneratedImageFile(location: String): Boolean {
        if (!DeliverableNames.isDeliverableLocation(location)) return false
        val base = location.substringAfterLast('/')
        // Only the extension after the last dot is compared, so "image-x.jpg" is not matched.
        return base.startsWith("image-") && base.substringAfterLast('.') in SUPPORTED_FORMATS
    }

    /** Scales [size] into its tier's bounds, or returns null when it already
     *  fits or cannot be parsed. Standard sizes shrink, step-aligned, to a
     *  long edge of at most [MAX_STANDARD_SIDE]; premium sizes scale so their
     *  pixel count lands in [PIXEL_COUNT_RANGE]. */
    fun clampSize(size: String, premium: Boolean = false): String? {
        val (longEdge, shortEdge) = parseSize(size, premium) ?: return null
        if (!premium) {
            if (maxOf(longEdge, shortEdge) <= MAX_STANDARD_SIDE) return null
            val scale = MAX_STANDARD_SIDE.toDouble() / maxOf(longEdge, shortEdge)
            // Scaling both edges by one factor and flooring to the step keeps the long edge at or
            // under 1920; 2048x1536 becomes 1920x1440.
            return "${floorToStep(scale, longEdge)}x${floorToStep(scale, shortEdge)}"
        }
        val pixels = longEdge.toLong() * shortEdge
        if (pixels in PIXEL_COUNT_RANGE) return null
        val target = when {
            pixels < PIXEL_COUNT_RANGE.first -> PIXEL_COUNT_RANGE.first
            else -> PIXEL_COUNT_RANGE.last
        }
        // The square root spreads the pixel ratio evenly over both edges, keeping the aspect.
        val scale = kotlin.math.sqrt(target.toDouble() / pixels)
        val grow = pixels < PIXEL_COUNT_RANGE.first
        // Rounding up when growing and down when shrinking keeps the product on the near side of
        // the range bound, so the result lands inside the range.
        fun scaled(edge: Int): Int = if (grow) ceilScaled(scale, edge) else floorScaled(scale, edge)
        return "${scaled(longEdge)}x${scaled(shortEdge)}"
    }

    /** The nearest standard size for arbitrary dimensions: scaled down to fit
     *  [MAX_STANDARD_SIDE] or up to the smallest allowed side, then snapped to
     *  the step. Null for non-positive dimensions. */
    fun sizeForDimensions(width: Int, height: Int): String? {
        if (width <= 0 || height <= 0) return null
        val scale = when {
            // Downscaling is checked first, so a size that is both too long and too thin is sized
            // to fit 1920; the coerceIn then lifts its short side to 512 and the aspect is lost.
            maxOf(width, height) > MAX_STANDARD_SIDE -> MAX_STANDARD_SIDE.toDouble() / maxOf(width, height)
            minOf(width, height) < SIDE_RANGE.first -> SIDE_RANGE.first.toDouble() / minOf(width, height)
            else -> 1.0
        }
        fun snap(edge: Int): Int =
            (kotlin.math.round(edge * scale / SIDE_STEP).toInt() * SIDE_STEP)
                .coerceIn(SIDE_RANGE.first, MAX_STANDARD_SIDE)
        return "${snap(width)}x${snap(height)}"
    }

    /** Whether [size] parses and both of its edges lie in [SIDE_RANGE]. */
    fun isValidSize(size: String, premium: Boolean = false): Boolean {
        val (width, height) = parseSize(size, premium) ?: return false
        return width in SIDE_RANGE && height in SIDE_RANGE
    }

    /** A new request for [prompt]; session and operation ids empty, the rest at
     *  their defaults. */
    fun defaultRequest(prompt: String): ImageGenerationRequest = ImageGenerationRequest("", "", prompt)

    /** Dollar estimate for [request] with [referenceCount] reference images. */
    fun estimateCost(request: ImageGenerationRequest, referenceCount: Int = request.references.size): Double {
        if (request.enhanced) {
            // Enhanced requests use flat prices: 0.0495 for the 1K and 1.5K tiers and 0.099 for
            // anything else. Each reference past the first adds 0.0033.
            val base = if (request.size == "1K" || request.size == "1.5K") 0.0495 else 0.099
            return base + (referenceCount - 1).coerceAtLeast(0) * 0.0033
        }
        // Standard pricing uses the size that will actually be sent, so an oversize request costs
        // what its clamped version costs.
        val size = clampSize(request.size) ?: request.size
        // Unparseable sizes are priced as 1920×1920, the largest standard size, which is 0.014 ×
        // 1.875 × 1.875 ≈ 0.049.
        val (width, height) = parseSize(size) ?: (MAX_STANDARD_SIDE to MAX_STANDARD_SIDE)
        return COST_PER_MEGAPIXEL * width / 1024.0 * height / 1024.0
    }

    /**
     * One to five digits per edge with no leading zero, so toInt never overflows; the range is
     * checked elsewhere.
     */
    private val SIZE_PATTERN = Regex("([1-9][0-9]{0,4})x([1-9][0-9]{0,4})")
    private val PNG_SIGNATURE = intArrayOf(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)

    private fun ceilScaled(scale: Double, edge: Int): Int = kotlin.math.ceil(edge * scale).toInt()
    private fun floorScaled(scale: Double, edge: Int): Int = kotlin.math.floor(edge * scale).toInt()
    private fun floorToStep(scale: Double, edge: Int): Int =
        kotlin.math.floor(edge * scale).toInt() / SIDE_STEP * SIDE_STEP

    /** Whether [text] is over the prompt length limit. */
    fun isTooLong(text: String?): Boolean = (text?.length ?: 0) > MAX_PROMPT_LENGTH

    /** Whether either the prompt or the requested text is over the limit. */
    fun isPromptTooLong(request: ImageGenerationRequest): Boolean =
        isTooLong(request.prompt) || isTooLong(request.requestedText)

    /** The reason [request] cannot be sent as typed, or null when it can. */
    fun validationError(request: ImageGenerationRequest): String? = when {
        request.prompt.isBlank() -> "Describe the image you want to create."
        isPromptTooLong(request) ->
            ModerationMessage.TOO_LONG.fillPlaceholders(listOf(MAX_PROMPT_LENGTH.toString()))
        request.references.size > MAX_REFERENCE_IMAGES ->
            "Choose up to four reference images."
        // Duplicates are found by equality of the reference elements.
        request.references.distinct().size != request.references.size ->
            "Each reference image must be different."
        !isValidSize(request.size, request.enhanced) ->
            "Choose a resolution, or enter widthxheight with each side from ${SIDE_RANGE.first} to " +
                "${if (request.enhanced) SIDE_RANGE.last else MAX_STANDARD_SIDE} pixels, such as 1536x1024."
        request.outputFormat !in SUPPORTED_FORMATS -> "Choose PNG or JPEG."
        request.background !in BACKGROUND_MODES -> "Choose an opaque or transparent background."
        request.optimizePromptMode !in QUALITY_MODES -> "Choose standard or fast optimization."
        else -> null
    }
}
