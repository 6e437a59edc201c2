package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File
import java.time.LocalDate
import kotlin.math.pow
import kotlin.system.exitProcess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.jetbrains.skia.Color4f
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.Gradient

/**
 * Keys the decoded classes don't declare are skipped instead of failing the run.
 */
val json = Json { ignoreUnknownKeys = true }

/** App Store devices, in the order their frames upload. */
private val storeDeviceIds = listOf("iphone69", "iphone63", "ipad13")

/** Number of phone frames a Play listing accepts. */
private val PLAY_PHONE_COUNT = IntRange(2, 8)

private val deviceChromes = mapOf(
    "iphone69" to DeviceChrome(62.0f, 5.5f, true, true, 146.0f),
    "iphone63" to DeviceChrome(62.0f, 5.5f, true, true, 146.0f),
    "ipad13" to DeviceChrome(30.0f, 13.0f, false, false, 200.0f, true),
    "play" to DeviceChrome(34.0f, 4.5f, false, true, 108.0f, isPunchHole = true),
)

/**
 * All bits set: alpha, red, green and blue are each 0xFF.
 */
const val WHITE: Int = -1

/**
 * `0xFF000000`: opaque, with every colour channel at zero.
 */
const val BLACK: Int = -0x1000000

const val SHEET_COLUMNS = 3

private const val SHEET_SCALE = 0.8f

/** Locales written right to left. */
val rtlLocales = setOf("ar", "he", "fa", "ur")

/** Locales whose scripts need complex shaping. */
val complexScriptLocales = setOf("ar", "he", "fa", "ur", "th", "hi")

internal val cjkLocales = setOf("ja", "zh", "ko")

/** Characters after which CJK text may break. */
private const val CJK_BREAKS = "\u3001\u3002\u30fb\uff0c\uff0e\uff01\uff1f\uff1b\uff1a\u3000 "

/** Whitespace that follows a sentence end. */
private val sentenceBreak = Regex("(?<=[.!?\u2026])\\s+")

private const val BALANCE_RATIO = 0.5f

private const val MAX_LINE_FRACTION = 0.85f

private const val MIN_LINE_FRACTION = 0.55f

private const val STATUS_BAR_TIME = "9:41"

internal val statusBarDate: LocalDate = LocalDate.of(2007, 1, 9)

/**
 * Composes the storyboard's raw captures into store frames, with a contact sheet per locale.
 *
 * Arguments come in `--name value` pairs. `--storyboard`, `--raw`, `--out` and `--fonts` are required;
 * `--locales` and `--devices` narrow the run to comma-separated subsets (omitted, every locale with
 * captions and every device is produced). `--flavor-spec`, `--icon` and `--listing` feed the composer.
 * `--deliver`, `--review` and `--supply` copy the frames on for App Store upload, review and Play supply.
 *
 * `--look <Name>` (else the storyboard's look) picks the backdrop [StoreLook]; a dark look takes `--icon-dark`.
 *
 * `--site` and `--site-frames` write the website devices and website store frames instead of the store frames.
 *
 * Refusals are collected along the way; the process exits with 1 after listing them, with 0 otherwise.
 */
fun main(args: Array<String>) {
    // Every flag must be followed by a value: a lone trailing flag makes a one-element chunk, and
    // destructuring it throws. A repeated flag keeps its last value.
    val options = args.toList().chunked(2).associate { (key, value) -> key.removePrefix("--") to value }

    val storyboard = readStoryboard(File(requireArg(options, "storyboard")))
    val rawDir = File(requireArg(options, "raw"))
    val out = File(requireArg(options, "out"))
    val fonts = FontSet.loadFonts(File(requireArg(options, "fonts")))
    // An absent or empty `--locales` means every locale that has captions.
    val locales = options["locales"].orEmpty().split(",").map(String::trim).filter(String::isNotEmpty)
        .ifEmpty { storyboard.captions.keys.toList() }
    val missing = locales.filterNot(storyboard.captions::containsKey)
    require(missing.isEmpty()) { "locales without captions in the storyboard: $missing" }
    // Absent, or listing only blanks, the filter is null and every device is composed.
    val deviceFilter = options["devices"]
        ?.split(",")?.map(String::trim)?.filter(String::isNotEmpty)?.toSet()?.takeIf(Set<String>::isNotEmpty)
    deviceFilter?.let { wanted ->
        wanted.filterNot(storyboard.devices::containsKey).takeIf(List<String>::isNotEmpty)?.let {
            error("--devices names no storyboard device: $it")
        }
    }

    fun composes(device: String) = deviceFilter == null || device in deviceFilter

    val family = StoreShotComposer2(storyboard, fonts)
    val look = StoreLook.parse(options["look"]?.takeIf(String::isNotBlank) ?: storyboard.look)
    // The raw screens' scheme is read only for a look that lays an overlay.
    val scheme = look.takeIf { it.needsOverlay() }?.let { ScreenScheme.create(rawDir, storyboard, locales, it.usesTonalStyle()) }
    // Built on first use only, so `--flavor-spec`, `--icon` and `--listing` are required only when
    // `--site-frames` is given or the store frames are composed; a `--site`-only run never reads
    // them.
    val composer by lazy {
        val flavorSpec = json.parseToJsonElement(File(requireArg(options, "flavor-spec")).readText()).jsonObject
        StoreShotComposer(
            storyboard,
            family,
            StoreFlavor.fromPayload(
                flavorSpec,
                File(requireArg(options, if (look.usesTonalStyle()) "icon-dark" else "icon")),
                File(requireArg(options, "listing")),
            ),
            look,
            scheme,
        )
    }
    val siteDir = options["site"]?.takeIf(String::isNotBlank)?.let(::File)
    val siteFrames = options["site-frames"]?.takeIf(String::isNotBlank)?.let(::File)

    if (siteDir != null || siteFrames != null) {
        val gate = mutableListOf<String>()
        locales.forEach { locale ->
            siteDir?.let { target ->
                val shots = family.renderIphoneShots(locale, rawDir, target, gate)
                println("[composeStoreShots] $locale: ${shots.size} website devices under ${File(target, locale).path}")
            }
            siteFrames?.let { target ->
                val frames = composer.siteFrameShots(locale, rawDir, target, gate)
                println(
                    "[composeStoreShots] $locale: ${frames.size} website store frames under " +
                        File(target, locale).path,
                )
            }
        }
        // Returns `Nothing`, so a website run never goes on to compose store frames.
        exitWithRefusals(gate)
    }

    val refusals = mutableListOf<String>()
    locales.forEach { locale ->
        val frames = composer.composeStoreShots(locale, rawDir, out, ::composes, refusals)
        // With no frames there is no sheet, delivery or review copy for the locale.
        if (frames.isNotEmpty()) {
            val sheet = File(out, "$locale/contact-sheet.png")
            family.writeComparisonSheet(locale, frames, sheet)
            println("[composeStoreShots] $locale: ${frames.size} frames + ${sheet.path}")
            options["deliver"]?.takeIf(String::isNotBlank)?.let { deliver ->
                val delivered = collectLocaleFrames(locale, frames, File(deliver))
                println(
                    "[composeStoreShots] $locale: ${delivered.size} App Store frames in upload order under " +
                        File(deliver, locale).path,
                )
            }
            options["review"]?.takeIf(String::isNotBlank)?.let { review ->
                writeReviewFrames(locale, frames, File(review)).forEach { device ->
                    family.writeIndexSheet(device, File(review, device), File(review, "contact-sheet-$device.png"))
                    println("[composeStoreShots] $locale: review frames and the $device sheet under ${File(review, device).path}")
                }
            }
        }
        // Runs even when no frames were written, so the feature graphic and Play supply still come
        // out when only `play` is selected.
        if (composes("play")) {
            val graphic = storyboard.featureGraphic?.let {
                composer.renderFeatureGraphic(locale, File(out, "$locale/feature-graphic.png"), refusals)
            }
            options["supply"]?.takeIf(String::isNotBlank)?.let { supply ->
                writePlaySupply(storyboard, locale, frames, graphic, File(supply), refusals)?.let { root ->
                    println("[composeStoreShots] $locale: Play phone frames and feature graphic under ${root.path}")
                }
            }
        }
    }
    exitWithRefusals(refusals)
}

/** Lists the refusals on stderr and exits with 1, or exits with 0 when there are none. */
private fun exitWithRefusals(refusals: List<String>): Nothing {
    if (refusals.isNotEmpty()) {
        System.err.println("[composeStoreShots] ${refusals.size} refusal(s):")
        refusals.forEach { System.err.println("  - $it") }
        exitProcess(1)
    }
    exitProcess(0)
}

private fun readStoryboard(file: File): Storyboard {
    require(file.isFile) { "storyboard not found: ${file.path} (generated by ./gradlew generate)" }
    return json.decodeFromString(Storyboard.serializer(), file.readText())
}

/**
 * Copies one locale's App Store frames into <deliver>/<locale>/, named so that the files sort in upload
 * order: device by device in [storeDeviceIds] order, then frame by frame.
 *
 * Older files of every device that lands in this run are deleted first. Devices outside [storeDeviceIds]
 * are never collected here.
 */
private fun collectLocaleFrames(locale: String, frames: List<WrittenShot>, deliver: File): List<File> {
    val localeDir = File(deliver, locale).apply { mkdirs() }
    // Prune only files stamped with a device written in this run; anything else in the folder stays.
    val landing = frames.mapTo(mutableSetOf()) { it.shot.device }
    // Matching `_<device>_` keeps `iphone69` and `iphone63` files apart, since each id sits
    // between underscores.
    localeDir.listFiles().orEmpty()
        .filter { file -> landing.any { "_${it}_" in file.name } }
        .forEach(File::delete)
    return buildList {
        // The prefix is the device's place in `storeDeviceIds`, not in this run, so `ipad13` files
        // always start with `3_` even when an iPhone is filtered out. The second `iphone63` frame
        // with id `home` becomes `2_iphone63_02_home.png`.
        storeDeviceIds.forEachIndexed { number, device ->
            frames.filter { it.shot.device == device }.forEachIndexed { index, frame ->
                val name = "%d_%s_%02d_%s.png".format(number + 1, device, index + 1, frame.shot.id)
                // `copyTo` without overwrite throws when the target exists; the pruning above
                // clears the names this run writes.
                add(frame.file.copyTo(File(localeDir, name)))
            }
        }
    }
}

/**
 * Copies the locale's non-Play frames into <review>/<device>/<locale>/, numbered in frame order.
 *
 * Each device's folder for the locale is rebuilt from this run, so no earlier capture stays behind.
 *
 * @return the devices written, in the order they first appear in [frames].
 */
private fun writeReviewFrames(locale: String, frames: List<WrittenShot>, review: File): List<String> =
    frames
        .filterNot { it.shot.device == "play" }
        .groupBy { it.shot.device }
        .map { (device, shots) ->
            val localeDir = File(review, "$device/$locale").apply { deleteRecursively(); mkdirs() }
            // The folder was just deleted and recreated, so `copyTo` meets no earlier file.
            shots.forEachIndexed { index, frame ->
                frame.file.copyTo(File(localeDir, "%02d-%s.png".format(index + 1, frame.shot.id)))
            }
            device
        }

/**
 * Writes the Play Store supply to <supplyDir>/<locale-tag>/images/: the phoneScreenshots dir is wiped
 * and rewritten whole, and featureGraphic.png is deleted and replaced only when this run produced one.
 *
 * Play takes between two and eight phone frames. When the deck leaves that range, or no Play locale is
 * declared for the locale, nothing is written and the locale lands in the refusal list.
 *
 * @return the images directory the supply lands in, or null when nothing was written.
 */
private fun writePlaySupply(
    storyboard: Storyboard,
    locale: String,
    frames: List<WrittenShot>,
    featureGraphic: File?,
    supplyDir: File,
    refusals: MutableList<String>,
): File? {
    // Checked before the frame count, so a locale with no Play entry is refused even if it has
    // nothing to supply.
    val tag = storyboard.playLocales[locale] ?: run {
        refusals.add("$locale/supply: the storyboard names no Play locale for it (playLocales)")
        return null
    }
    val phones = frames.filter { it.shot.device == "play" }
    // Nothing to supply is not a refusal.
    if (phones.isEmpty() && featureGraphic == null) return null
    // Both ends are inclusive: two and eight frames pass. A deck out of range is refused even when
    // a feature graphic exists.
    if (phones.size !in PLAY_PHONE_COUNT) {
        refusals.add("$locale/supply: ${phones.size} Play phone frames; Play takes ${PLAY_PHONE_COUNT.first} to ${PLAY_PHONE_COUNT.last}")
        return null
    }
    val imagesDir = File(supplyDir, "$tag/images")
    File(imagesDir, "phoneScreenshots").apply {
        // `copyTo` does not overwrite, so the old frames must go first; this also drops frames a
        // shorter deck no longer has.
        deleteRecursively()
        mkdirs()
        phones.forEachIndexed { index, frame ->
            frame.file.copyTo(File(this, "%02d_%s.png".format(index + 1, frame.shot.id)))
        }
    }
    // A locale without a feature graphic in this run loses the old one.
    File(imagesDir, "featureGraphic.png").run {
        // `delete` just returns false when no file exists.
        delete()
        featureGraphic?.copyTo(this)
    }
    return imagesDir
}

/** The chrome drawn around frames of [device]. */
fun chromeFor(device: String): DeviceChrome =
    requireNotNull(deviceChromes[device]) { "no device chrome for '$device' (known: ${deviceChromes.keys})" }

/** Blends [from] toward [to] by [t], channel by channel; the result is opaque. */
fun lerpColor(from: Int, to: Int, t: Float): Int =
    0xff000000.toInt() or (lerpChannel(from, to, t, 16) shl 16) or (lerpChannel(from, to, t, 8) shl 8) or
        /**
         * Input alpha is ignored and each channel is truncated, then clamped, so `t` outside 0..1
         * stays in range. Black to white at 0.5 gives 127.5 → 127 per channel, `0xFF7F7F7F`.
         */
        lerpChannel(from, to, t, 0)

/** [color] with its alpha replaced by [alpha] (0..1). */
fun withAlpha(color: Int, alpha: Float): Int =
    ((alpha * 255).toInt().coerceIn(0, 255) shl 24) or (color and 0xffffff)

/** Parses `#RRGGBB` (the `#` is optional) into an opaque colour. */
fun parseHexColor(hex: String): Int {
    val digits = hex.removePrefix("#")
    require(digits.length == 6) { "colour '$hex' is not #RRGGBB" }
    // The length check keeps the value within 24 bits, so the alpha byte stays 0xFF. `ff8800`
    // gives `0xFFFF8800`.
    return 0xff000000.toInt() or digits.toInt(16)
}

/** Relative luminance of [color] from its linearised sRGB channels. */
fun relativeLuminance(color: Int): Float =
    0.2126f * linearChannel(color, 16) + 0.7152f * linearChannel(color, 8) + 0.0722f * linearChannel(color, 0)

/** A clamped sRGB gradient through the given (position, colour) stops. */
fun gradientOf(vararg stops: Pair<Float, Int>): Gradient {
    // `Color4f` reads each stop colour as packed ARGB.
    val colors = stops.map { Color4f(it.second) }.toTypedArray()
    return Gradient(
        Gradient.Colors(colors, stops.map { it.first }.toFloatArray(), FilterTileMode.CLAMP, ColorSpace.sRGB),
        Gradient.Interpolation(),
    )
}

/**
 * Splits [text] into its sentences, one per line, when it has exactly [lines] of them (at least two);
 * otherwise null.
 */
internal fun sentenceLines(text: String, lines: Int): String? =
    sentenceBreak.split(text).map { it.trim() }.filter(String::isNotEmpty)
        .takeIf { lines >= 2 && it.size == lines }
        ?.joinToString("\n")

/** Splits [text] into runs that each end at a CJK break character; the last run may end without one. */
internal fun cjkRuns(text: String): List<String> {
    val runs = mutableListOf<String>()
    val run = StringBuilder()
    for (c in text) {
        run.append(c)
        // The break character stays at the end of its run, so joining the runs gives back the
        // text. Empty text gives an empty list.
        if (c in CJK_BREAKS) {
            runs.add(run.toString())
            run.clear()
        }
    }
    if (run.isNotEmpty()) {
        runs.add(run.toString())
    }
    return runs
}

private fun requireArg(options: Map<String, String>, key: String): String =
    requireNotNull(options[key]) { "missing --$key" }

private fun channel(color: Int, shift: Int): Int = color shr shift and 0xff

private fun lerpChannel(from: Int, to: Int, t: Float, shift: Int): Int =
    (channel(from, shift) + (channel(to, shift) - channel(from, shift)) * t).toInt().coerceIn(0, 255)

/** One sRGB channel of [color], linearised to 0..1. */
private fun linearChannel(color: Int, shift: Int): Float {
    val value = (color shr shift and 0xff) / 255.0f
    // Standard sRGB transfer: below 0.04045 the curve is linear. White linearises to 1.0 per
    // channel, so its luminance is 1.0; black gives 0.
    return if (value <= 0.04045f) value / 12.92f else ((value + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
}
