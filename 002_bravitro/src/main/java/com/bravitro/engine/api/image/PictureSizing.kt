/*
 * Validates image-generation requests and turns size strings into concrete pixel dimensions,
 * sniffs PNG and JPEG bytes, picks a generation model and estimates its cost. parseSize is the
 * shared entry point: isSizeInRange, fitToAspectRatio, ensureMinPixels, clampSizeString and
 * estimateCost all read sizes through it. estimateCost routes through chooseModel before pricing,
 * so the priced model can differ from the one passed in. The object holds only constants and pure
 * functions, so calls can come in any order.
 */
package com.bravitro.engine.api.image

import com.bravitro.engine.api.codeblock.FencedFileParser
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt

/** Shared image-size, format, and model-routing rules. */
object PictureSizing {
    const val MAX_REFERENCES = 4
    const val MAX_PROMPT_LENGTH = 2_000
    const val MAX_IMAGE_BYTES = 33_554_432

    private val OUTPUT_FORMATS = listOf("png", "jpeg")
    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg")
    private val OPTIMIZE_MODES = listOf("standard", "fast")
    private val BACKGROUNDS = listOf("opaque", "transparent")
    /**
     * Each side has one to five digits with no leading zero, so toInt can't overflow, and
     * matchEntire rejects any extra text, including an uppercase X.
     */
    private val SIZE_PATTERN = Regex("([1-9][0-9]{0,4})x([1-9][0-9]{0,4})")
    private val SIDE_RANGE = 512..2_048
    /**
     * Accepted total pixel count for enhanced sizes, used only by clampSizeString.
     */
    private val PIXEL_RANGE = 921_600L..4_624_220L

    /**
     * maxReferences is the reference count above which chooseModel moves a request to
     * SEEDREAM_5_PRO.
     */
    enum class ImageModel(val maxReferences: Int) { FLUX_2_KLEIN_4B(4), SEEDREAM_4_5(1), SEEDREAM_5_PRO(4) }

    val sizePresets get() = listOf("1K", "1.5K", "2K")

    /**
     * Treats the first parsed side as the long side and returns the input unchanged when it can't
     * be parsed. Non-enhanced "2K" at 16:9 gives 1920*9/16 = 1080, and 1080/16 = 67.5 rounds to
     * 68, so the short side is 1088 and the result is "1920x1088".
     */
    fun fitToAspectRatio(size: String, ratio: AspectRatio, enhanced: Boolean = false): String {
        if (ratio == AspectRatio.SQUARE) return size
        val longSide = parseSize(size, enhanced)?.first ?: return size
        // Math.rint rounds halves to the even neighbour, so 67.5 becomes 68 and 66.5 becomes 66.
        val shortSide = Math.rint(longSide * (minOf(ratio.width, ratio.height).toDouble() /
            maxOf(ratio.width, ratio.height)) / SIZE_STEP).toInt() * SIZE_STEP
        // The short side never drops below 512 unless the long side is smaller, and never exceeds
        // the long side.
        val clampedShort = shortSide.coerceIn(minOf(SIDE_RANGE.first, longSide), longSide)
        // A ratio whose sides are equal but which isn't SQUARE falls into the short-side-first
        // branch.
        return if (ratio.width > ratio.height) "${longSide}x$clampedShort" else "${clampedShort}x$longSide"
    }

    val jpegFormats = listOf("jpeg")
    const val DEFAULT_OUTPUT_FORMAT = "jpeg"
    /**
     * Non-enhanced requests are offered JPEG only.
     */
    fun formatsFor(enhanced: Boolean) = if (enhanced) OUTPUT_FORMATS else jpegFormats
    val outputFormats get() = OUTPUT_FORMATS
    val imageExtensions get() = IMAGE_EXTENSIONS
    /**
     * A name without a dot yields an empty extension, which never matches; the check ignores case.
     */
    fun hasImageExtension(name: String) =
        name.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS

    /**
     * PNG needs at least 24 bytes plus the listed eight-byte signature. JPEG needs only the first
     * three bytes to match, with at least four bytes present. Anything else returns null.
     */
    fun detectMimeType(bytes: ByteArray): String? = when {
        bytes.size >= 24 && bytes.take(8).mapIndexed { i, v ->
            v.toUByte().toInt() == listOf(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)[i]
        }.all { it } -> "image/png"
        bytes.size >= 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() &&
            bytes[2] == 0xFF.toByte() -> "image/jpeg"
        else -> null
    }

    fun hasPngTransparency(bytes: ByteArray): Boolean {
        if (detectMimeType(bytes) != "image/png" || bytes.size < 26) return false
        // Offset 25 is the IHDR colour-type byte; types 4 and 6 carry an alpha channel.
        val colorType = bytes[25].toUByte().toInt()
        if (colorType == 4 || colorType == 6) return true

        var offset = 8
        // Otherwise walks the chunks, each a 4-byte length, a 4-byte type, the data and a 4-byte
        // CRC, hence the step of length + 12.
        while (offset + 12 <= bytes.size) {
            var length = 0L
            // Reads the big-endian length into a Long so lengths above Int.MAX_VALUE stay positive
            // and are caught below.
            repeat(4) { length = (length shl 8) or bytes[offset + it].toUByte().toLong() }
            // A truncated or oversized chunk ends the scan as not transparent.
            if (length > Int.MAX_VALUE || length + offset + 12 > bytes.size) return false
            val type = bytes.decodeToString(offset + 4, offset + 8)
            if (type == "tRNS") return true
            offset += length.toInt() + 12
        }
        return false
    }

    val optimizeModes get() = OPTIMIZE_MODES
    val backgrounds get() = BACKGROUNDS

    fun buildImageFileName(name: String, index: Int, extension: String) =
        "image-$name-$index.$extension"

    fun isGeneratedImagePath(path: String): Boolean {
        if (!FencedFileParser.isSafePath(path)) return false
        val name = path.substringAfterLast('/')
        // The extension check is case-sensitive and accepts only png or jpeg, so a .jpg name is
        // not recognised.
        return name.startsWith("image-") && name.substringAfterLast('.') in OUTPUT_FORMATS
    }

    /**
     * Presets always give square sides. Only "2K" depends on enhanced: 2048 when enhanced,
     * otherwise MAX_SIDE. Custom WxH strings ignore the flag.
     */
    fun parseSize(size: String, enhanced: Boolean = false): Pair<Int, Int>? = when (size) {
        "1K" -> 1_024 to 1_024
        "2K" -> if (enhanced) 2_048 to 2_048 else 1_920 to 1_920
        "1.5K" -> 1_536 to 1_536
        else -> {
            val match = SIZE_PATTERN.matchEntire(size) ?: return null
            val (width, height) = match.destructured
            width.toInt() to height.toInt()
        }
    }

    val sideRange get() = SIDE_RANGE

    fun isSizeInRange(size: String, enhanced: Boolean = false): Boolean {
        val (width, height) = parseSize(size, enhanced) ?: return false
        // Both modes accept sides from 512 to 2048 here.
        return width in SIDE_RANGE && height in SIDE_RANGE
    }

    /**
     * Checks run in this order and the first failure's message is returned; null means valid.
     * Duplicate references are detected through element equality.
     */
    fun validateRequest(request: ImageGenerationRequest): String? {
        if (request.prompt.isBlank()) return "Describe the image you want to create."
        if (request.references.size > MAX_REFERENCES) return "Choose up to four reference images."
        if (request.references.distinct().size != request.references.size) {
            return "Each reference image must be different."
        }
        if (!isSizeInRange(request.size, request.enhanced)) {
            return "Choose a resolution, or enter widthxheight with each side from " +
                "${SIDE_RANGE.first} to ${if (request.enhanced) SIDE_RANGE.last else MAX_SIDE} pixels, such as 1536x1024."
        }
        if (request.outputFormat !in OUTPUT_FORMATS) return "Choose PNG or JPEG."
        if (request.background !in BACKGROUNDS) return "Choose an opaque or transparent background."
        if (request.optimizePromptMode !in OPTIMIZE_MODES) {
            return "Choose standard or fast optimization."
        }
        return null
    }

    /** True when [prompt] is longer than [MAX_PROMPT_LENGTH] characters. */
    fun isPromptTooLong(prompt: String?) = (prompt?.length ?: 0) > MAX_PROMPT_LENGTH

    /**
     * Passing SEEDREAM_5_PRO throws IllegalArgumentException. SEEDREAM_4_5 with two references is
     * promoted, while FLUX_2_KLEIN_4B with four is kept.
     */
    fun chooseModel(request: ImageGenerationRequest, references: Int, model: ImageModel): ImageModel {
        require(model != ImageModel.SEEDREAM_5_PRO) { "Seedream 5.0 Pro is not a standard picture model" }
        if (request.enhanced || references > model.maxReferences) {
            return ImageModel.SEEDREAM_5_PRO
        }
        return model
    }

    /** Scales [size] up uniformly until it reaches [MIN_PIXEL_COUNT] pixels; null if unparsable. */
    fun ensureMinPixels(size: String): Pair<Int, Int>? {
        val (width, height) = parseSize(size) ?: return null
        val pixels = width.toLong() * height
        if (pixels >= MIN_PIXEL_COUNT) return width to height
        // "1K" has 1,048,576 pixels, so the scale is sqrt(3.515625) = 1.875 and each side becomes
        // 1920, which is exactly MIN_PIXEL_COUNT.
        val scale = sqrt(MIN_PIXEL_COUNT.toDouble() / pixels)
        // Rounding up onto the grid keeps the product at or above the minimum.
        fun round(value: Int) = (ceil(value * scale / SIZE_STEP).toInt() * SIZE_STEP)
        return round(width) to round(height)
    }

    /**
     * Rescales [size] into the accepted pixel range (enhanced) or down to [MAX_SIDE] per side;
     * null when no change is needed or the size is unparsable.
     */
    fun clampSizeString(size: String, enhanced: Boolean = false): String? {
        val (width, height) = parseSize(size, enhanced) ?: return null
        if (enhanced) {
            val pixels = width.toLong() * height
            if (pixels in PIXEL_RANGE) return null

            // Scales toward the nearer bound. Rounding up when growing and down when shrinking
            // keeps the result inside the range. "512x512" becomes "960x960", which is 921,600
            // pixels. Enhanced results are not snapped to the 16-pixel grid.
            val target = when {
                pixels < PIXEL_RANGE.first -> PIXEL_RANGE.first
                else -> PIXEL_RANGE.last
            }
            val scale = sqrt(target.toDouble() / pixels)
            val scaleDimension: (Int) -> Int = if (pixels < PIXEL_RANGE.first) {
                { value -> ceil(value * scale).toInt() }
            } else {
                { value -> floor(value * scale).toInt() }
            }
            return "${scaleDimension(width)}x${scaleDimension(height)}"
        }
        if (maxOf(width, height) <= MAX_SIDE) return null
        // "2048x1536" scales by 0.9375 to "1920x1440"; sides below 512 are not raised here.
        val scale = MAX_SIDE.toDouble() / maxOf(width, height)
        fun round(value: Int) = (floor(value * scale).toInt() / SIZE_STEP) * SIZE_STEP
        return "${round(width)}x${round(height)}"
    }

    /** Scales the sides onto the 16-pixel grid within the minimum side and [MAX_SIDE]; null for non-positive sides. */
    fun fitToResolution(width: Int, height: Int): String? {
        if (width <= 0 || height <= 0) return null
        // Only one limit is applied: an oversized long side takes precedence over a short side
        // below 512.
        val scale = when {
            maxOf(width, height) > MAX_SIDE -> MAX_SIDE.toDouble() / maxOf(width, height)
            minOf(width, height) < SIDE_RANGE.first -> SIDE_RANGE.first.toDouble() / minOf(width, height)
            else -> 1.0
        }
        fun round(value: Int) = Math.rint(value * scale / SIZE_STEP).toInt() * SIZE_STEP
        // The per-side clamp can change the aspect ratio: 4000x1000 scales to 1920x480, and 480 is
        // then raised to 512.
        return "${round(width).coerceIn(SIDE_RANGE.first, MAX_SIDE)}x" +
            "${round(height).coerceIn(SIDE_RANGE.first, MAX_SIDE)}"
    }

    /**
     * Uses empty strings for the first three constructor arguments and leaves every other field
     * except size at its default.
     */
    fun createRequest(size: String) = ImageGenerationRequest("", "", "", size = size)

    val pixelRange get() = PIXEL_RANGE

    fun supportsTransparency(enabled: Boolean, format: String) = enabled && format == "png"

    /**
     * The size check guarantees that single() can't throw.
     */
    fun hasSingleTransparentReference(format: String, images: List<ByteArray>) =
        format == "png" && images.size == 1 && hasPngTransparency(images.single())

    /** Cost estimate in USD for [request]. */
    fun estimateCost(
        request: ImageGenerationRequest,
        model: ImageModel,
        references: Int = request.references.size,
    ): Double = when (chooseModel(request, references, model)) {
        ImageModel.FLUX_2_KLEIN_4B -> {
            // Clamps as a non-enhanced size and falls back to 1920x1920 if parsing fails.
            // "2048x1536" clamps to 1920x1440 and costs 0.014 * 1.875 * 1.40625 ≈ 0.0369.
            val size = clampSizeString(request.size) ?: request.size
            val (width, height) = parseSize(size) ?: (MAX_SIDE to MAX_SIDE)
            FLUX_COST_RATE * width / 1_024.0 * height / 1_024.0
        }
        ImageModel.SEEDREAM_4_5 -> SEEDREAM_4_5_COST
        ImageModel.SEEDREAM_5_PRO -> {
            // Only the "1K" and "1.5K" presets get the lower base price. Each reference beyond the
            // first adds 0.0033, so "2K" with three references costs 0.099 + 2 * 0.0033 = 0.1056.
            val first = if (request.size == "1K" || request.size == "1.5K") 0.0495 else 0.099
            first + maxOf(0, references - 1) * SEEDREAM_5_EXTRA_REFERENCE_COST
        }
    }

    const val SIDE_LIMIT_1800 = 1_800
    /**
     * Non-enhanced side cap, also used as the non-enhanced "2K" preset value.
     */
    const val MAX_SIDE = 1_920

    // Pixel count below which ensureMinPixels scales a size up.
    const val MIN_PIXEL_COUNT = 3_686_400L
    const val PIXEL_LIMIT_4096 = 4_096L * 4_096L
    const val SIZE_1_5K = "1.5K"
    /**
     * Grid used for rounding in fitToAspectRatio, ensureMinPixels, fitToResolution and the
     * non-enhanced branch of clampSizeString.
     */
    const val SIZE_STEP = 16
    const val SEEDREAM_4_5_COST = 0.04
    const val FLUX_COST_RATE = 0.014
    private const val SEEDREAM_5_EXTRA_REFERENCE_COST = 0.0033
}
