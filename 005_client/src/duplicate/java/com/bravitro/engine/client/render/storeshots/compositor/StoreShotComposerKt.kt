package com.bravitro.engine.client.render.storeshots.compositor

import com.materialkolor.PaletteStyle
import java.io.File
import java.time.LocalDate
import kotlin.math.pow
import kotlin.system.exitProcess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.skia.Color4f
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.Gradient
import org.jetbrains.skia.Image

private val json = Json { ignoreUnknownKeys = true }

// App Store upload order: iPhone frames lead, iPad frames follow.
private val deviceOrder = listOf("iphone69", "ipad13")

// How many phone screenshots a Play listing accepts.
private val PlayPhoneRange = IntRange(2, 8)

private val DeviceChromes =
    mapOf(
        "iphone69" to DeviceChrome(62.0f, 5.5f, true, true, 146.0f, 0.096f, 0.85f, 0.058f, 0.03f),
        "iphone63" to DeviceChrome(62.0f, 5.5f, true, true, 146.0f, 0.096f, 0.85f, 0.058f, 0.03f),
        "duo" to DeviceChrome(40.0f, 6.0f, false, true, 160.0f, 0.06f, 0.88f, 0.042f, 0.024f),
        "ipad13" to DeviceChrome(30.0f, 13.0f, false, false, 200.0f, 0.056f, 0.9f, 0.04f, 0.022f, true),
        "play" to DeviceChrome(34.0f, 4.5f, false, true, 108.0f, 0.09f, 0.9f, 0.05f, 0.03f, false, true),
    )

private val BaselineSeed = PaletteSeed(0xFF6750A4, PaletteStyle.TonalSpot)
private val AccentSeed = PaletteSeed(0xFF29A8F0)

private val SeedPalette =
    listOf(
        BaselineSeed,
        PaletteSeed(0xFF7C4DFF),
        PaletteSeed(0xFF3D4FE0),
        PaletteSeed(0xFFA43BC9),
        AccentSeed,
        PaletteSeed(0xFFDA45C1),
        PaletteSeed(0xFF007AFF),
        PaletteSeed(0xFFB4436C),
    )

private const val WarmWhite = -1808
private const val White = -1
private const val Black = -16777216
private const val MaxCaptionLines = 3
private const val MinContrast = 4.5f
private const val MinCaptionLines = 2
private const val SlabAlpha = 0.8f
private const val SlabAlphaStep = 0.006f
private const val BlendFloor = 0.04f
private const val BlendStart = 0.0f

// Right-to-left languages.
private val RtlLanguages = setOf("ar", "he", "fa", "ur")

// Languages whose scripts need complex text shaping.
private val ComplexScriptLanguages = setOf("ar", "he", "fa", "ur", "th", "hi")

private val CjkLanguages = setOf("ja", "zh", "ko")

// Characters after which CJK copy may break.
private const val CjkBreaks = "\u3001\u3002\u30fb\uff0c\uff0e\uff01\uff1f\uff1b\uff1a\u3000 "

// Whitespace that follows a sentence end.
private val SentenceBreak = Regex("(?<=[.!?\u2026])\\s+")

private const val CenterFraction = 0.5f
private const val CaptionBandFraction = 0.22f
private const val MarginFraction = 0.12f
private const val GapFraction = 0.03f
private const val SlabBlurRadius = 32.0f
private const val CornerFraction = 0.045f
private const val SheetBackground = -197634
private const val SheetGap = 10
private const val ReferenceWidth = 1320.0f
private const val LabelSize = 14.0f
private const val SheetPadding = 30
private const val SheetHeaderHeight = 40
private const val ShadowAlpha = 0.12f

private const val statusBarTime = "9:41"

private val StatusBarDate: LocalDate = LocalDate.of(2007, 1, 9)

/**
 * Composes the store shots of every requested locale from the generated
 * storyboard and the raw captures, then optionally lays them out for App Store
 * delivery, review and Play supply. Exits with status 1 when any shot was
 * refused, else 0.
 */
internal fun main(args: Array<String>) {
    // Arguments are read as "--key value" pairs, so every flag needs a value after it. If a key is
    // repeated, the later value wins.
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it[1] }
    val storyboard = loadStoryboard(File(requireArg(options,"storyboard")))
    val raw = File(requireArg(options,"raw"))
    val out = File(requireArg(options,"out"))
    val fonts = StoreFontCollection.load(File(requireArg(options,"fonts")))
    // A missing or blank --locales, or one holding only commas, falls back to every locale that
    // has captions.
    val locales =
        (options["locales"] ?: "")
            .split(',')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .ifEmpty { storyboard.captions.keys.toList() }
    // Checked before any rendering, so an unknown locale stops the run without writing partial
    // output.
    val unknown = locales.filterNot { storyboard.captions.containsKey(it) }
    require(unknown.isEmpty()) { "locales without captions in the storyboard: $unknown" }

    val look = StoreLook.parse(options["look"]?.takeIf { it.isNotBlank() } ?: storyboard.look)
    // The scheme is built only when the look needs an overlay. Otherwise the composer gets null.
    val screenScheme = look.takeIf { it.needsOverlay }?.let {
        ScreenScheme.create(raw, storyboard, locales, look.usesTonalStyle)
    }
    val composer = StoreShotComposer(storyboard, fonts, look, screenScheme)

    // The feature graphic shows the app icon and the app name from the flavor
    // payload's copy bundle.
    val feature = storyboard.featureGraphic?.let {
        // The tonal style takes the dark icon, and each style requires its own flag.
        val iconPath = if (look.usesTonalStyle) requireArg(options, "icon-dark") else requireArg(options, "icon")
        val tile = Image.makeFromEncoded(File(iconPath).readBytes())

        val payload = json.parseToJsonElement(File(requireArg(options, "flavor-spec")).readText())
        val name =
            requireNotNull(
                payload.jsonObject["copy_bundle"]
                    ?.jsonObject
                    ?.get("app.name")
                    ?.jsonPrimitive
                    ?.content,
            ) { "the flavor payload names no app.name in its copy_bundle" }

        tile to name
    }

    // Refusals are PER locale so one bad translation still yields every good
    // one; they are collected and surfaced, never swallowed.
    val refusals = mutableListOf<String>()
    for (locale in locales) {
        val written = composer.renderLook(locale, raw, out, refusals)
        // A locale whose frames were all refused skips the sheet, delivery and review. Its feature
        // graphic and supply below still run.
        if (written.isNotEmpty()) {
            val sheet = File(out, "$locale/contact-sheet.png")
            composer.renderContactSheet(locale, written, sheet)
            println("[composeStoreShots] $locale: ${written.size} frames + ${sheet.path}")

            // Delivery is opt-in: without it only the authoring layout is written.
            options["deliver"]?.takeIf { it.isNotBlank() }?.let { dir ->
                val delivered = copyShots(locale, written, File(dir))
                println("[composeStoreShots] $locale: ${delivered.size} App Store frames in upload order under ${File(dir, locale).path}")
            }

            // Like delivery, opt-in: review frames per device, each with its own sheet.
            options["review"]?.takeIf { it.isNotBlank() }?.let { dir ->
                for (device in reviewDevices(locale, written, File(dir))) {
                    composer.renderReviewSheet(device, File(dir, device), File(dir, "contact-sheet-$device.png"))
                    println("[composeStoreShots] $locale: review frames and the $device sheet under ${File(dir, device).path}")
                }
            }
        }
        // The graphic is rendered per locale, since its layout takes the locale. Any refusal lands
        // in the shared list.
        val graphic = feature?.let { (tile, name) ->
            composer.renderFeatureGraphic(locale, tile, name, File(out, "$locale/feature-graphic.png"), refusals)
        }
        options["supply"]?.takeIf { it.isNotBlank() }?.let { dir ->
            val supplied = copySupply(storyboard, locale, written, graphic, File(dir), refusals)
            if (supplied != null) {
                println("[composeStoreShots] $locale: Play phone frames and feature graphic under ${supplied.path}")
            }
        }
    }
    // Exit status 1 is reported only after every locale has been attempted.
    if (refusals.isNotEmpty()) {
        System.err.println("[composeStoreShots] ${refusals.size} refusal(s):")
        refusals.forEach { System.err.println("  - $it") }
        exitProcess(1)
    }
    // Exits explicitly with 0, so the status always reflects the refusal check.
    exitProcess(0)
}

private fun loadStoryboard(file: File): Storyboard {
    require(file.isFile) { "storyboard not found: ${file.path} (generated by ./gradlew generate)" }
    return json.decodeFromString(Storyboard.serializer(), file.readText())
}

/**
 * Copies the frames into a fresh directory for the locale, named in UPLOAD
 * ORDER: device position first (iPhone, then iPad), then the frame's position
 * on that device.
 */
private fun copyShots(locale: String, written: List<WrittenShot>, dir: File): List<File> {
    val localeDir = File(dir, locale)
    // Wiped so that frames from an earlier run, or from shots since dropped, cannot mix into the
    // upload order.
    localeDir.deleteRecursively()
    localeDir.mkdirs()
    val placed = mutableListOf<File>()
    for ((position, device) in deviceOrder.withIndex()) {
        written
            .filter { it.shot.device == device }
            .forEachIndexed { index, shot ->
                val name = "%d_%s_%02d_%s.png".format(position + 1, device, index + 1, shot.shot.id)
                placed += shot.file.copyTo(File(localeDir, name))
            }
    }
    return placed
}

/**
 * Copies every non-Play frame into a fresh `<device>/<locale>` directory,
 * numbered in order, and returns the devices it wrote.
 */
private fun reviewDevices(locale: String, written: List<WrittenShot>, dir: File): List<String> {
    val produced = mutableListOf<String>()
    // groupBy keeps devices in the order they first appear, and keeps each device's frames in
    // written order. That order drives the numbering.
    for ((device, shots) in written.filter { it.shot.device != "play" }.groupBy { it.shot.device }) {
        val localeDir = File(dir, "$device/$locale")
        // Cleared per device and locale, so other locales' review frames under the same device
        // stay.
        localeDir.deleteRecursively()
        localeDir.mkdirs()
        shots.forEachIndexed { index, shot ->
            shot.file.copyTo(File(localeDir, "%02d-%s.png".format(index + 1, shot.shot.id)))
        }
        produced += device
    }
    return produced
}

/**
 * Copies the Play listing assets into fastlane's `images/` layout and returns it.
 *
 * The numeric prefix keeps the phone frames in story order. Nothing is written
 * when the locale has neither Play frames nor a feature graphic, or when the
 * number of Play frames is outside what Play takes.
 */
private fun copySupply(
    storyboard: Storyboard,
    locale: String,
    written: List<WrittenShot>,
    feature: File?,
    dir: File,
    refusals: MutableList<String>,
): File? {
    // A locale without a Play tag is refused before the emptiness check. So it is refused even
    // when it has no Play frames and no feature graphic.
    val tag = storyboard.playLocales[locale]
        ?: run {
            refusals += "$locale/supply: the storyboard names no Play locale for it (playLocales)"
            return null
        }
    val phones = written.filter { it.shot.device == "play" }
    // Having nothing to supply is not a refusal. The caller just prints nothing for this locale.
    if (phones.isEmpty() && feature == null) return null

    // A feature graphic with zero Play frames is still refused here, because 0 lies outside 2..8.
    // Only the case with neither phones nor a graphic passes silently above.
    if (phones.size !in PlayPhoneRange) {
        refusals +=
            "$locale/supply: ${phones.size} Play phone frames; Play takes " +
            "${PlayPhoneRange.first} to ${PlayPhoneRange.last}"
        return null
    }

    val images = File(dir, "$tag/images")
    val phoneDir = File(images, "phoneScreenshots")
    // Only phoneScreenshots is cleared. Other folders under images are left as they are.
    phoneDir.deleteRecursively()
    phoneDir.mkdirs()
    phones.forEachIndexed { index, shot ->
        shot.file.copyTo(File(phoneDir, "%02d_%s.png".format(index + 1, shot.shot.id)))
    }
    val target = File(images, "featureGraphic.png")
    // Deleted first so a graphic from an earlier run does not linger when this locale has none.
    target.delete()
    feature?.copyTo(target)
    return images
}

private fun chromeFor(device: String): DeviceChrome =
    requireNotNull(DeviceChromes[device]) {
        "no device chrome for '$device' (known: ${DeviceChromes.keys})"
    }

// WCAG contrast ratio between two colours.
private fun contrastRatio(first: Int, second: Int): Float {
    val lums = listOf(luminance(first), luminance(second)).sortedDescending()
    // The brighter luminance is placed over the darker, and each is offset by 0.05. White on black
    // gives 1.05 / 0.05 = 21. Equal colours give 1.
    return (lums[0] + 0.05f) / (lums[1] + 0.05f)
}

// Opaque blend from one colour towards another by the given fraction.
private fun blend(from: Int, to: Int, fraction: Float): Int =
    Black or (mixChannel(from, to, fraction, 16) shl 16) or
        (mixChannel(from, to, fraction, 8) shl 8) or
        mixChannel(from, to, fraction, 0)

private fun withAlpha(color: Int, alpha: Float): Int =
    ((alpha * 255).toInt().coerceIn(0, 255) shl 24) or (color and 0xffffff)

private fun parseColour(value: String): Int {
    val hex = value.removePrefix("#")
    require(hex.length == 6) { "colour '$value' is not #RRGGBB" }
    // The result is always opaque. Non-hex digits make toInt throw a NumberFormatException.
    return Black or hex.toInt(16)
}

// Spread between the strongest and weakest RGB channel.
private fun chroma(color: Int): Int {
    val red = (color shr 16) and 0xff
    val green = (color shr 8) and 0xff
    val blue = color and 0xff
    // For example, 0xFF3366 has channels 255, 51 and 102, so its chroma is 255 - 51 = 204. Greys
    // give 0.
    return maxOf(red, maxOf(green, blue)) - minOf(red, minOf(green, blue))
}

// Relative luminance of an sRGB colour.
private fun luminance(color: Int): Float =
    0.2126f * linearChannel(color, 16) + 0.7152f * linearChannel(color, 8) + 0.0722f * linearChannel(color, 0)

private fun gradientOf(vararg stops: Pair<Float, Int>): Gradient {
    val colors = stops.map { Color4f(it.second) }.toTypedArray()
    // Stops must be given in ascending position. With CLAMP, areas past the ends take the end
    // colours.
    val positions = stops.map { it.first }.toFloatArray()
    return Gradient(
        Gradient.Colors(colors, positions, FilterTileMode.CLAMP, ColorSpace.sRGB),
        Gradient.Interpolation(),
    )
}

// Puts each sentence on its own line when the text has exactly the given
// number (at least two) of sentences; otherwise null.
private fun sentenceLines(text: String, lines: Int): String? {
    val sentences =
        SentenceBreak.split(text)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    // A lines value below 2 always yields null, even for text with a single sentence.
    return sentences
        .takeIf { lines >= 2 && it.size == lines }
        ?.joinToString("\n")
}

// Splits CJK copy into segments that each end at a break character.
private fun cjkSegments(text: String): List<String> {
    val segments = mutableListOf<String>()
    val current = StringBuilder()
    for (char in text) {
        current.append(char)
        // The break character stays at the end of its segment. Trailing text without one forms the
        // last segment, and empty text gives an empty list.
        if (CjkBreaks.contains(char)) {
            segments += current.toString()
            current.clear()
        }
    }
    if (current.isNotEmpty()) {
        segments += current.toString()
    }
    return segments
}

private fun requireArg(
    map: Map<String, String>,
    key: String,
): String = map[key] ?: throw IllegalArgumentException("missing --$key")

private fun channel(color: Int, shift: Int): Int = (color shr shift) and 0xff

private fun mixChannel(from: Int, to: Int, fraction: Float, shift: Int): Int =
    (channel(from, shift) + (channel(to, shift) - channel(from, shift)) * fraction).toInt().coerceIn(0, 255)

// sRGB channel value converted to linear light.
private fun linearChannel(color: Int, shift: Int): Float {
    val value = ((color shr shift) and 0xff) / 255.0f
    // This is the piecewise sRGB decoding. Values up to 0.04045 are linear, and higher values
    // follow the 2.4 power curve.
    return if (value <= 0.04045f) {
        value / 12.92f
    } else {
        ((value + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
    }
}
