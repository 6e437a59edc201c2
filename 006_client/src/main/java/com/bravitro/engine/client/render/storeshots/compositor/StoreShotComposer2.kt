/*
 * Composes store screenshots with Skia. Storyboard rows become per-device shot entries, and raw
 * screen captures are loaded with their colour metadata. Each capture is then drawn inside a
 * device frame with a drawn status bar and home indicator. Caption layout builds Skia paragraphs
 * with an optional recoloured word and wraps phrase-based languages itself. It then shrinks the
 * font size or narrows the layout width until a line count fits. renderIphoneShots drives the
 * frame path: entriesFor, then loadRawScreen per entry, then drawDeviceFrame, which calls
 * drawStatusBar under a clip. The contact and comparison sheets read written PNGs back, scale them
 * into labelled rows and encode one PNG each.
 */
package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Color
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorSpace
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.PaintStrokeCap
import org.jetbrains.skia.RRect
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.Shader
import org.jetbrains.skia.Surface
import org.jetbrains.skia.paragraph.Alignment
import org.jetbrains.skia.paragraph.Direction
import org.jetbrains.skia.paragraph.Paragraph
import org.jetbrains.skia.paragraph.ParagraphBuilder
import org.jetbrains.skia.paragraph.ParagraphStyle
import org.jetbrains.skia.paragraph.TextStyle

/**
 * Lays out captions and draws device frames, status bars and contact sheets for store screenshots.
 */
internal class StoreShotComposer2(private val storyboard: Storyboard, private val fonts: FontSet) {

    /**
     * Null unless exactly one device key starts with "ipad", because singleOrNull gives null for
     * both zero and several matches. It serves as the device for iPad frame rows that name none.
     */
    private val ipadDeviceName: String? =
        storyboard.devices.keys.singleOrNull { it.startsWith("ipad") }

    /**
     * Builds the shot list for one site. Each iPhone frame row expands to one Shot per listed
     * device, with the row id in both the first and third positions. Each surviving iPad row
     * yields one Shot. Missing iPad devices are reported through errors instead of stopping the
     * whole list.
     */
    fun entriesFor(site: String, errors: MutableList<String>): List<Shot> {
        // A site with no omitted entry gets an empty set, so nothing is filtered out.
        val omitted = storyboard.omitted[site].orEmpty()
        val iphone = storyboard.frames
            .filter { it.id !in omitted }
            .flatMap { row -> row.devices.map { Shot(row.id, it, row.id) } }
        // An iPad row is dropped when either its own id or its source id is omitted. Omitting a
        // row therefore also hides iPad rows that name it as their source.
        val ipad = storyboard.ipadFrames
            .filter { it.source !in omitted && it.id !in omitted }
            .mapNotNull { row ->
                val device = row.device ?: ipadDeviceName
                // The row is skipped with one error message, and the remaining rows are still
                // processed.
                if (device == null) {
                    errors += "iPad frame ${row.id} names no device and the storyboard has no single ipad device"
                    return@mapNotNull null
                }
                // getValue throws if captions has no entry for the site. This is only reached when
                // some iPad row survived the filter. The third Shot value is the row's own id when
                // captioned, otherwise its source id.
                val captioned = row.id in storyboard.captions.getValue(site)
                Shot(row.id, device, if (captioned) row.id else row.source)
            }
        // All iPhone entries come before all iPad entries in the result.
        return iphone + ipad
    }

    /**
     * Renders each iPhone entry of a site as a transparent, shadowless framed PNG under
     * frameInputDir/site. It returns the files written; missing or mis-sized raw screens are
     * reported through errors and skipped.
     */
    fun renderIphoneShots(
        site: String,
        renderedDir: File,
        frameInputDir: File,
        errors: MutableList<String>,
    ): List<File> {
        // The device name is fixed, and only entries whose device equals it are rendered.
        val deviceName = "iphone69"
        val device = storyboard.devices[deviceName]
            ?: return errors.add("$site/site: the storyboard has no $deviceName").let { emptyList() }
        val chrome = chromeFor(deviceName)
        val bezel = chrome.bezelPt * device.density
        // The left buttons drawn by drawButtons reach bezel*0.55*0.7 beyond the frame, and this
        // margin covers that reach plus 2px, rounded up. Example: bezel 36px gives ceil(13.86 + 2)
        // = 16px per side.
        val clearance = ceil((bezel * 0.55f * 0.7f + 2f).toDouble()).toFloat()
        val outW = (device.w + 2 * bezel + 2 * clearance).toInt()
        // Only 4px of vertical slack is added, since the buttons stick out sideways and not above
        // or below.
        val outH = (device.h + 2 * bezel + 4f).toInt()
        // The site folder is deleted and recreated on every call, so frames from earlier runs or
        // removed entries do not linger.
        val outDir = File(frameInputDir, site).apply { deleteRecursively(); mkdirs() }
        return entriesFor(site, errors).filter { it.device == deviceName }.mapNotNull { entry ->
            val (screen, failure) = loadRawScreen(File(renderedDir, "$site/$deviceName/${entry.id}"), device)
            if (screen == null) {
                errors += "$site/$deviceName/${entry.id}: $failure"
                return@mapNotNull null
            }
            // Premultiplied alpha with clear(0) keeps everything outside the frame transparent,
            // unlike the opaque surfaces from makeSurface.
            val surface = Surface.makeRaster(
                ImageInfo(outW, outH, ColorType.RGBA_8888, ColorAlphaType.PREMUL, ColorSpace.sRGB)
            )
            surface.canvas.clear(0)
            // The frame is centred on the surface at scale 1 with no rotation. The edge colour
            // comes from the metadata scheme's "outline" entry when present.
            drawDeviceFrame(
                canvas = surface.canvas,
                cx = outW / 2f,
                cy = outH / 2f,
                w = device.w.toFloat(),
                h = device.h.toFloat(),
                scale = 1f,
                rotation = 0f,
                chrome = chrome,
                device = device,
                screen = screen,
                headlineLanguage = site,
                shadow = ShadowSpec(Color.BLACK, screen.meta.scheme["outline"]?.let(::parseHexColor)),
                includeShadow = false,
            )
            // apply returns the File, so the mapped list holds the written files. requireNotNull
            // throws if PNG encoding yields no data.
            File(outDir, "iphone-frame${entry.id}.png").apply {
                writeBytes(requireNotNull(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)).bytes)
            }
        }
    }

    /**
     * Returns a pair in which exactly one side is non-null: the loaded screen, or a message. The
     * PNG must be exactly the device width by the device height minus the status bar and home
     * indicator strips. drawStatusBar paints those strips itself. Example: h 2000, status bar 120,
     * home indicator 80 gives an expected height of 1800.
     */
    fun loadRawScreen(path: File, device: StoryboardDevice): Pair<RawScreen?, String?> {
        val png = File(path.path + ".png")
        val meta = File(path.path + ".json")
        // The PNG is checked before the JSON, so only the first missing file is reported.
        if (!png.isFile) return null to "raw screen missing: ${png.path}"
        if (!meta.isFile) return null to "raw screen colours missing: ${meta.path}"
        val image = Image.makeFromEncoded(png.readBytes())
        val expectedH = device.h - device.statusBarPx - device.homeIndicatorPx
        if (image.width != device.w || image.height != expectedH) {
            return null to "raw screen ${image.width}x${image.height}, expected ${device.w}x$expectedH (${png.path})"
        }
        // The metadata is decoded from the JSON sidecar. A malformed file throws instead of
        // producing a message in the pair.
        return RawScreen(image, json.decodeFromString(RawScreenMeta.serializer(), meta.readText())) to null
    }

    /** An opaque RGBA surface in sRGB. */
    fun makeSurface(width: Int, height: Int): Surface =
        Surface.makeRaster(ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.OPAQUE, ColorSpace.sRGB))

    /**
     * Two stacked layers form the shadow. The wide one is offset 3.5% of size, blurred with sigma
     * 5.5% and alpha 0.26. The tight one uses 0.8%, 1.2% and 0.22. Both alphas are multiplied by
     * opacity. Example: size 1000 gives offsets of 35px and 8px.
     */
    private fun drawShadow(canvas: Canvas, rr: RRect, size: Float, shadow: ShadowSpec, opacity: Float = 1f) {
        canvas.drawBlurredRRect(rr, size, shadow, opacity, 0.035f, 0.055f, 0.26f)
        canvas.drawBlurredRRect(rr, size, shadow, opacity, 0.008f, 0.012f, 0.22f)
    }

    /**
     * Pushes a base style, adds the text, and recolours the first match of emphasis with a second
     * pushed style. It then pops back to the base style and builds. When emphasis is null or not
     * found, the whole text uses the base colour.
     */
    fun buildParagraph(
        text: String,
        role: TextRole,
        sizePx: Float,
        colour: Int,
        language: String,
        rtl: Boolean,
        lineHeight: Float,
        align: Alignment = Alignment.CENTER,
        emphasis: String? = null,
        emphasisColour: Int = Color.WHITE,
    ): Paragraph {
        val builder = ParagraphBuilder(
            ParagraphStyle().apply {
                alignment = align
                direction = if (rtl) Direction.RTL else Direction.LTR
            },
            fonts.collection,
        ).pushStyle(buildTextStyle(role, language, sizePx, lineHeight, colour))

        val range = emphasis?.let { word ->
            // A fold may put a line break between any two characters of the emphasised word.
            val pattern = word.map { Regex.escape(it.toString()) }.joinToString("\n?")
            Regex(pattern).find(text)
        }
        if (range == null) {
            builder.addText(text)
        } else {
            // Splits the text into prefix, match and suffix. The match may contain a newline, and
            // range.last is inclusive, hence the +1 for the suffix.
            builder.addText(text.substring(0, range.range.first))
            builder.pushStyle(buildTextStyle(role, language, sizePx, lineHeight, emphasisColour))
                .addText(range.value)
            // Popping the emphasis style returns the suffix to the base colour.
            builder.popStyle()
            builder.addText(text.substring(range.range.last + 1))
        }
        // This pop removes the base style before building, balancing the first pushStyle.
        return builder.popStyle().build()
    }

    /**
     * Languages are compared by their primary subtag, the part before '-'. Headlines outside
     * complexScriptLocales are tightened by 1.5% of the size. Example: 80px text gets -1.2px
     * letter spacing.
     */
    private fun buildTextStyle(role: TextRole, language: String, sizePx: Float, lineHeight: Float, colour: Int): TextStyle =
        TextStyle().apply {
            fontFamilies = fonts.fontFamiliesFor(role, language)
            fontSize = sizePx
            color = colour
            height = lineHeight
            locale = language
            if (role == TextRole.Headline && language.substringBefore('-') !in complexScriptLocales) {
                letterSpacing = -sizePx * 0.015f
            }
        }

    /**
     * Lays out on a 1e6-wide line so nothing wraps, making longestLine the single-line width.
     * Trimming keeps edge spaces of phrases from counting.
     */
    private fun measureWidth(role: TextRole, sizePx: Float, language: String, text: String): Float =
        buildParagraph(text.trim(), role, sizePx, Color.BLACK, language, false, 1f, Alignment.LEFT)
            .layout(1e6f).longestLine

    /**
     * Packs cjkRuns phrases greedily into lines no wider than maxWidth, then rebalances a two-line
     * result. It returns newline-joined text, or null when some single phrase alone is wider than
     * maxWidth.
     */
    private fun wrapText(text: String, role: TextRole, sizePx: Float, language: String, maxWidth: Float): String? {
        val phrases = cjkRuns(text)
        if (phrases.any { measureWidth(role, sizePx, language, it) > maxWidth }) return null
        val lines = mutableListOf<String>()
        var current = ""
        for (phrase in phrases) {
            // An empty line always takes the next phrase; the check above already ensured every
            // phrase fits alone.
            if (current.isEmpty() || measureWidth(role, sizePx, language, current + phrase) <= maxWidth) {
                current += phrase
            } else {
                lines += current
                current = phrase
            }
        }
        lines += current
        // Every cut point is tried, keeping cuts where both halves fit and choosing the smallest
        // wider half. Example with additive widths 40, 40, 40, 30 and max 120: greedy gives
        // 120|30. The cuts give 110, 80 and 120, so cut 2 wins with 80|70.
        if (lines.size == 2 && phrases.size > 2) {
            val balanced = (1 until phrases.size)
                .map { cut ->
                    val head = phrases.take(cut).joinToString("")
                    val tail = phrases.drop(cut).joinToString("")
                    Triple(head, tail, max(measureWidth(role, sizePx, language, head), measureWidth(role, sizePx, language, tail)))
                }
                .filter { it.third <= maxWidth }
            balanced.minByOrNull { it.third }?.let { return "${it.first.trim()}\n${it.second.trim()}" }
        }
        // Falls back to the greedy lines, each trimmed.
        return lines.joinToString("\n") { it.trim() }
    }

    /** Phrase-wrapped languages get their own line breaks and 2px of slack; null when a phrase never fits. */
    private fun layoutLine(
        phrased: Boolean,
        text: String,
        role: TextRole,
        language: String,
        colour: Int,
        rtl: Boolean,
        lineHeight: Float,
        align: Alignment,
        emphasis: String?,
        emphasisColour: Int,
        sizePx: Float,
        width: Float,
    ): Paragraph? {
        // A null from wrapText makes the whole result null. Non-phrased text is left to Skia's
        // line breaker at the given width. Phrased text gets 2px extra width, so lines that
        // wrapText accepted at up to width are not broken again.
        val wrapped = if (phrased) wrapText(text, role, sizePx, language, width) ?: return null else text
        return buildParagraph(wrapped, role, sizePx, colour, language, rtl, lineHeight, align, emphasis, emphasisColour)
            .layout(if (phrased) width + 2f else width)
    }

    /**
     * The baseline argument is used as the text colour, minSizePx as the layout width, minLines as
     * the largest allowed line count, and variant as the emphasised word. The font first shrinks
     * to fit, then for CJK text may shrink further to reach two lines. Non-phrased multi-line text
     * then either returns a refolded wording or has its layout width narrowed.
     */
    fun layoutCaption(
        rawText: String,
        role: TextRole,
        startPx: Float,
        baseline: Int,
        minSizePx: Float,
        language: String,
        rtl: Boolean,
        minLines: Int,
        lineHeight: Float,
        groupRoot: String?,
        variant: String?,
        align: Alignment = Alignment.CENTER,
        emphasisColour: Int = Color.WHITE,
    ): LaidOutText {
        val phrased = language.substringBefore('-') in cjkLocales
        var size = startPx
        var paragraph = layoutLine(
            phrased, rawText, role, language, baseline, rtl,
            lineHeight, align, variant, emphasisColour, size, minSizePx,
        )
        // Shrinks in 5% steps until the text fits. From a start of 100 the smallest size tried is
        // about 54.04, after 12 steps, because the loop stops once the size is 55 or less.
        while (!fitsLines(paragraph, minSizePx, minLines) && size > startPx * 0.55f) {
            size *= 0.95f
            paragraph = layoutLine(
                phrased, rawText, role, language, baseline, rtl,
                lineHeight, align, variant, emphasisColour, size, minSizePx,
            )
        }
        // More than two lines: try shrinking down to 80% of the start size to fit on two.
        if (minLines > 2 && paragraph?.lineNumber?.let { it > 2 } == true) {
            var trial = size
            var shrunk: Paragraph? = paragraph
            while (trial * 0.97f >= startPx * 0.8f) {
                trial *= 0.97f
                shrunk = layoutLine(
                    phrased, rawText, role, language, baseline, rtl,
                    lineHeight, align, variant, emphasisColour, trial, minSizePx,
                )
                if (fitsLines(shrunk, minSizePx, 2)) break
            }
            if (fitsLines(shrunk, minSizePx, 2)) {
                size = trial
                paragraph = shrunk
            }
        }
        // A null paragraph here means phrased text whose phrase never fit. The raw text is then
        // handed to the paragraph breaker at the current size.
        if (paragraph == null) {
            System.err.println(
                "[composeStoreShots] ${groupRoot ?: "caption"}: a phrase is wider than the line at every size; " +
                    "line breaks left to the breaker",
            )
            paragraph = buildParagraph(
                rawText, role, size, baseline, language, rtl, lineHeight, align, variant, emphasisColour,
            ).layout(minSizePx)
        }
        // The shrink percentage is only logged for named groups.
        if (groupRoot != null && size < startPx) {
            val percent = String.Companion.format("%.0f", size / startPx * 100)
            System.err.println(
                "[composeStoreShots] $groupRoot: shrunk to $percent% to fit ${paragraph.lineNumber} line(s)",
            )
        }
        val naturalLines = paragraph.lineNumber
        if (!phrased && naturalLines > 1) {
            // First try the folded wording, as long as it keeps the emphasis and no line is under half the longest.
            val folded = sentenceLines(rawText, naturalLines)
            if (folded != null && (variant == null || folded.contains(variant))) {
                var trial = size
                // Tries the fold at 3% steps down to 85% of the current size, laid out 2px wider.
                // It stops once the narrowest line is under half the longest. Example: lines of
                // 300 and 140 stop the search, since 140 < 150.
                while (trial >= size * 0.85f) {
                    val tall = buildParagraph(
                        folded, role, trial, baseline, language, rtl,
                        lineHeight, align, variant, emphasisColour,
                    ).layout(minSizePx + 2f)
                    val narrowest = tall.lineMetrics.minOfOrNull { it.width.toFloat() } ?: 0f
                    if (narrowest < tall.longestLine * 0.5f) break
                    if (fitsLines(tall, minSizePx, naturalLines)) return LaidOutText(tall, minSizePx)
                    trial *= 0.97f
                }
            }
            // Otherwise search for the narrowest width, down to half, that keeps the same line count.
            var lo = minSizePx * 0.5f
            var hi = minSizePx
            repeat(14) {
                val trial = (lo + hi) / 2
                val fits = fitsLines(
                    layoutLine(
                        phrased, rawText, role, language, baseline, rtl,
                        lineHeight, align, variant, emphasisColour, size, trial,
                    ),
                    trial, naturalLines,
                )
                if (fits) hi = trial else lo = trial
            }
            // layoutLine returns null only for phrased text, and this branch is non-phrased, so
            // requireNotNull cannot fail here.
            val laidOut = requireNotNull(
                layoutLine(
                    phrased, rawText, role, language, baseline, rtl,
                    lineHeight, align, variant, emphasisColour, size, hi,
                ),
            )
            // The narrowed width is returned, so callers can place the paragraph by the width it
            // was really laid out at.
            return LaidOutText(laidOut, hi)
        }
        return LaidOutText(paragraph, minSizePx)
    }

    /**
     * A laid-out paragraph together with the width passed to its layout.
     */
    class LaidOutText(val paragraph: Paragraph, val layoutWidth: Float) {
        fun paint(canvas: Canvas, left: Float, top: Float) {
            paragraph.paint(canvas, left, top)
        }
    }

    /**
     * The decoded screen image together with the colours read from its JSON sidecar.
     */
    class RawScreen(val image: Image, val meta: RawScreenMeta)

    /**
     * A null paragraph never fits. minLines acts as an upper bound, and the width allows 2px of
     * slack.
     */
    private fun fitsLines(paragraph: Paragraph?, maxWidth: Float, minLines: Int): Boolean =
        paragraph != null && paragraph.lineNumber <= minLines && paragraph.longestLine <= maxWidth + 2f

    /** Soft drop shadow: the rounded rect moved down and blurred, both relative to [size]. */
    private fun Canvas.drawBlurredRRect(
        rr: RRect,
        size: Float,
        shadow: ShadowSpec,
        opacity: Float,
        dy: Float,
        blur: Float,
        alpha: Float,
    ) {
        // The shadow shape moves down by size*dy, keeps the width and height, and takes only the
        // first corner radius.
        val shape = RRect.makeXYWH(
            rr.left,
            rr.top + size * dy,
            rr.width,
            rr.height,
            rr.radii.first(),
        )
        val paint = Paint().apply {
            color = withAlpha(shadow.shadow, alpha * opacity)
            // respectCTM ties the blur sigma to the canvas transform, so it follows the frame's
            // scale and rotation.
            maskFilter = MaskFilter.makeBlur(
                mode = FilterBlurMode.NORMAL,
                sigma = size * blur,
                respectCTM = true,
            )
        }
        drawRRect(shape, paint)
    }

    /**
     * Draws, in order: optional shadow, side buttons for island chrome, gradient body, outer
     * highlight, optional edge stroke, inner highlight, a black lip, and the screen contents.
     * Bezel and corner sizes are in points times density times scale. The screen content is drawn
     * in device pixels and scaled by scale into the w×h rect.
     */
    fun drawDeviceFrame(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        w: Float,
        h: Float,
        scale: Float,
        rotation: Float,
        chrome: DeviceChrome,
        device: StoryboardDevice,
        screen: RawScreen,
        headlineLanguage: String,
        shadow: ShadowSpec,
        includeShadow: Boolean = true,
    ) {
        val factor = device.density
        val bezel = chrome.bezelPt * factor * scale
        val corner = chrome.screenRadiusPt * factor * scale
        val outerW = w + 2 * bezel
        val outerH = h + 2 * bezel
        val left = cx - outerW / 2
        val top = cy - outerH / 2
        // The outer radius is the screen radius plus the bezel, so the band keeps the same
        // thickness around the corners. Example: corner 100 and bezel 30 give 130.
        val rr = RRect.makeXYWH(left, top, outerW, outerH, corner + bezel)
        val screenRect = RRect.makeXYWH(left + bezel, top + bezel, w, h, corner)

        // The outer save keeps the rotation about the frame centre from leaking to later drawing.
        canvas.save()
        canvas.rotate(rotation, cx, cy)
        if (includeShadow) drawShadow(canvas, rr, outerW, shadow, 1.2f)
        // Buttons are drawn before the body, so the body hides their inner part and only the
        // overhang shows.
        if (chrome.isIsland) drawButtons(canvas, left, top, outerW, outerH, bezel, shadow.edge)

        canvas.drawRRect(
            rr,
            Paint().apply {
                shader = Shader.makeLinearGradient(
                    left,
                    top,
                    left + outerW,
                    top + outerH,
                    gradientOf(
                        0f to 0xFF45454E.toInt(),
                        0.5f to 0xFF17171B.toInt(),
                        1f to 0xFF35353D.toInt(),
                    ),
                )
            },
        )
        // A 1px-inset highlight stroke at least 2px wide, with its radius reduced by 1 to stay
        // parallel.
        canvas.drawRRect(
            RRect.makeXYWH(left + 1f, top + 1f, outerW - 2f, outerH - 2f, corner + bezel - 1f),
            Paint().apply {
                mode = PaintMode.STROKE
                strokeWidth = max(2f, bezel * 0.1f)
                color = withAlpha(Color.WHITE, 0.34f)
                isAntiAlias = true
            },
        )
        shadow.edge?.let { edge ->
            canvas.drawRRect(
                rr,
                Paint().apply {
                    mode = PaintMode.STROKE
                    strokeWidth = max(2f, bezel * 0.09f)
                    color = withAlpha(edge, 0.8f)
                    isAntiAlias = true
                },
            )
        }
        // A second highlight sits 18% of the bezel inside the outer edge.
        val inset = bezel * 0.18f
        canvas.drawRRect(
            RRect.makeXYWH(left + inset, top + inset, outerW - 2 * inset, outerH - 2 * inset, corner + bezel - inset),
            Paint().apply {
                mode = PaintMode.STROKE
                strokeWidth = max(1.5f, bezel * 0.14f)
                color = withAlpha(Color.WHITE, 0.22f)
                isAntiAlias = true
            },
        )
        // A black ring, 10% of the bezel wide, surrounds the screen rect.
        val lip = bezel * 0.1f
        canvas.drawRRect(
            RRect.makeXYWH(left + bezel - lip, top + bezel - lip, w + 2 * lip, h + 2 * lip, corner + lip),
            Paint().apply { color = Color.BLACK; isAntiAlias = true },
        )

        // The anti-aliased clip, translate and scale let drawStatusBar draw at the origin in
        // device pixels. The first restore drops these; the second drops the rotation.
        canvas.save()
        canvas.clipRRect(screenRect, true)
        canvas.translate(left + bezel, top + bezel)
        canvas.scale(scale, scale)
        drawStatusBar(canvas, chrome, device, screen, headlineLanguage)
        canvas.restore()
        canvas.restore()
    }

    private fun drawButtons(
        canvas: Canvas,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        bezel: Float,
        edge: Int?,
    ) {
        // With an edge colour, the button metal is a 50/50 blend of the base grey and that colour.
        val metal = Paint().apply { color = edge?.let { lerpColor(0xFF3A3A42.toInt(), it, 0.5f) } ?: 0xFF3A3A42.toInt() }
        val thickness = bezel * 0.55f
        // Positions and lengths are fractions of the frame height. The three left buttons start
        // 0.7 of their thickness outside the left edge. The right one starts 0.3 inside the right
        // edge, so every button overhangs by 0.7 thickness.
        canvas.drawPill(top, height, thickness, metal, left - thickness * 0.7f, 0.17f, 0.035f)
        canvas.drawPill(top, height, thickness, metal, left - thickness * 0.7f, 0.235f, 0.065f)
        canvas.drawPill(top, height, thickness, metal, left - thickness * 0.7f, 0.315f, 0.065f)
        canvas.drawPill(top, height, thickness, metal, left + width - thickness * 0.3f, 0.27f, 0.1f)
    }

    /** A side button at [at] of the frame's height, [extent] of it long. */
    private fun Canvas.drawPill(
        top: Float,
        height: Float,
        thickness: Float,
        paint: Paint,
        x: Float,
        at: Float,
        extent: Float,
    ): Canvas = drawRRect(RRect.makeXYWH(x, top + height * at, thickness, height * extent, thickness / 2), paint)

    /**
     * Fills the status bar and home indicator strips with the metadata colours and draws the raw
     * image between them. It then draws the island pill or punch hole, the clock, the signal,
     * Wi-Fi and battery icons, and the home indicator. All sizes are point constants times
     * density.
     */
    private fun drawStatusBar(
        canvas: Canvas,
        chrome: DeviceChrome,
        device: StoryboardDevice,
        screen: RawScreen,
        headlineLanguage: String,
    ) {
        val screenW = device.w.toFloat()
        val screenH = device.h.toFloat()
        val scale = device.density
        val topColour = parseHexColor(screen.meta.topColor)
        val bottomColour = parseHexColor(screen.meta.bottomColor)
        val topLum = relativeLuminance(topColour)

        canvas.drawRect(Rect.makeWH(screenW, device.statusBarPx.toFloat()), Paint().apply { color = topColour })
        canvas.drawRect(
            Rect.makeXYWH(0f, screenH - device.homeIndicatorPx, screenW, device.homeIndicatorPx.toFloat()),
            Paint().apply { color = bottomColour },
        )
        // The source width is screenW, which loadRawScreen already required to equal the image
        // width, so the image is copied 1:1 below the status bar.
        canvas.drawImageRect(
            screen.image,
            Rect.makeWH(screenW, screen.image.height.toFloat()),
            Rect.makeXYWH(0f, device.statusBarPx.toFloat(), screenW, screen.image.height.toFloat()),
            SamplingMode.MITCHELL,
            null,
            true,
        )

        // Glyphs are black on a top colour with luminance above 0.4, otherwise white.
        val text = if (topLum > 0.4f) Color.BLACK else Color.WHITE
        val pillW = 126f * scale
        val pillH = 37f * scale
        val pillTop = 11f * scale
        // y is the shared vertical centre for the clock and icons. With an island it is the pill
        // centre, (11 + 18.5) pt times density; otherwise it is half the status bar.
        val y = if (chrome.isIsland) pillTop + pillH / 2 else device.statusBarPx / 2f
        if (chrome.isIsland) {
            canvas.drawRRect(
                RRect.makeXYWH((screenW - pillW) / 2, pillTop, pillW, pillH, pillH / 2),
                Paint().apply { color = Color.BLACK },
            )
        }
        if (chrome.isPunchHole) {
            canvas.drawCircle(
                screenW / 2,
                y,
                5f * scale,
                Paint().apply {
                    color = Color.BLACK
                    isAntiAlias = true
                },
            )
        }

        val rtlLocale = headlineLanguage.substringBefore('-') in rtlLocales
        val fontPx = when {
            chrome.isIsland -> 17f
            chrome.isStatusDate -> 13f
            else -> 14f
        } * scale
        // The date appears only with isStatusDate, formatted from the localized "MMMEd" skeleton
        // in the headline language.
        val clock = if (chrome.isStatusDate) {
            val date = statusBarDate.format(DateTimeFormatter.ofLocalizedPattern("MMMEd").withLocale(Locale.forLanguageTag(headlineLanguage)))
            "9:41  $date"
        } else {
            "9:41"
        }
        // The paragraph runs right-to-left only when a date is shown in an RTL locale; a bare
        // clock stays left-to-right.
        val clockPara = buildParagraph(
            clock,
            TextRole.StatusBar,
            fontPx,
            text,
            headlineLanguage,
            rtlLocale && chrome.isStatusDate,
            1f,
            Alignment.LEFT,
        ).layout(screenW)
        // With an island, the clock is centred in the space left of the pill, then moved 6pt
        // right. Example: screen 400, density 1, clock 37 wide gives (137 - 37)/2 + 6 = 56.
        val margin = if (chrome.isIsland) {
            val left = (screenW - pillW) / 2
            (left - clockPara.longestLine) / 2 + 6f * scale
        } else {
            20f * scale
        }
        // RTL locales mirror the clock to the same margin from the right edge.
        clockPara.paint(canvas, if (rtlLocale) screenW - margin - clockPara.longestLine else margin, y - clockPara.height / 2)

        val sw = 12f * scale
        val battery = 26f * scale
        val wifi = 16.5f * scale
        val signal = 17.5f * scale
        val gap = 5.5f * scale
        val right = 20f * scale
        val groupW = battery + wifi + gap + (if (chrome.hasCellular) signal + gap else 0f)
        // With an island, the icon group is centred in the space right of the pill and moved 6pt
        // left. Otherwise its right edge sits 20pt from the screen edge.
        val rightEdge = if (chrome.isIsland) (screenW + pillW) / 2 + (screenW - (screenW + pillW) / 2 + groupW) / 2 - 6f * scale else screenW - right
        // RTL mirrors the group's edge to the left side, but the icons keep their left-to-right
        // order.
        val start = if (rtlLocale) screenW - rightEdge else rightEdge - groupW
        val top = y - sw / 2

        val glyph = Paint().apply { color = text; isAntiAlias = true }
        var x = start
        if (chrome.hasCellular) {
            val barW = 3.2f * scale
            val spacing = (signal - barW) / 3
            // Four bottom-aligned bars at 36%, 57.3%, 78.6% and 99.9% of the icon height. The
            // spacing makes the bars span the signal width exactly.
            repeat(4) { i ->
                val barH = sw * (0.36f + 0.213f * i)
                canvas.drawRRect(
                    RRect.makeXYWH(x + i * spacing, top + sw - barH, barW, barH, 1f * scale),
                    glyph,
                )
            }
            x += signal + gap
        }
        drawWifiIcon(canvas, x, top, wifi, sw, text)
        x += wifi + gap
        drawBatteryIcon(canvas, x, y, battery, scale, text)

        // The home indicator is 5pt tall and sits 8pt above the screen bottom. It is black or
        // white at 88% alpha, chosen by the bottom colour's luminance.
        val indicatorW = chrome.homeIndicatorWidthPt * scale
        val indicatorH = 5f * scale
        val bottomLum = relativeLuminance(bottomColour)
        canvas.drawRRect(
            RRect.makeXYWH((screenW - indicatorW) / 2, screenH - 8f * scale - indicatorH, indicatorW, indicatorH, indicatorH / 2),
            Paint().apply {
                color = if (bottomLum > 0.4f) withAlpha(Color.BLACK, 0.88f) else withAlpha(Color.WHITE, 0.88f)
                isAntiAlias = true
            },
        )
    }

    /**
     * Arcs are centred at the icon's bottom middle and cover the upward quarter from -135° to
     * -45°. The outer radius is reduced by half a stroke so the stroke stays within h.
     * useCenter=true fills the small wedge as the dot.
     */
    private fun drawWifiIcon(canvas: Canvas, x: Float, y: Float, w: Float, h: Float, colour: Int) {
        val cx = x + w / 2
        val cy = y + h
        val stroke = h * 0.205f
        val paint = Paint().apply {
            color = colour
            isAntiAlias = true
            mode = PaintMode.STROKE
            strokeWidth = stroke
            strokeCap = PaintStrokeCap.ROUND
        }
        for (radius in listOf(h * 0.6f, h * 0.98f - stroke / 2)) {
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -135f, 90f, false, paint)
        }
        val dot = h * 0.3f
        canvas.drawArc(
            cx - dot,
            cy - dot,
            cx + dot,
            cy + dot,
            -135f,
            90f,
            true,
            Paint().apply {
                color = colour
                isAntiAlias = true
            },
        )
    }

    /**
     * The width includes 2.5pt for the cap. The outline is drawn at 38% alpha, the fill is inset
     * 2.1pt, and the cap to the right is at 45% alpha.
     */
    private fun drawBatteryIcon(canvas: Canvas, x: Float, cy: Float, w: Float, scale: Float, colour: Int) {
        val body = w - 2.5f * scale
        val height = 12.5f * scale
        val top = cy - height / 2
        canvas.drawRRect(
            RRect.makeXYWH(x, top, body, height, 4f * scale),
            Paint().apply {
                color = withAlpha(colour, 0.38f)
                mode = PaintMode.STROKE
                strokeWidth = 1.1f * scale
                isAntiAlias = true
            },
        )
        val inset = 2.1f * scale
        canvas.drawRRect(
            RRect.makeXYWH(x + inset, top + inset, body - 2 * inset, height - 2 * inset, 2.4f * scale),
            Paint().apply { color = colour; isAntiAlias = true },
        )
        canvas.drawRRect(
            RRect.makeXYWH(x + body + 0.8f * scale, cy - 2.2f * scale, 1.6f * scale, 4.4f * scale, 0.8f * scale),
            Paint().apply { color = withAlpha(colour, 0.45f); isAntiAlias = true },
        )
    }

    /** Every rendered shot of a site on one contact sheet, with an INDEX.md listing the files. */
    fun writeIndexSheet(site: String, renderedDir: File, contactSheet: File) {
        // Subfolders are sorted by name, each with its sorted PNG files, and subfolders without
        // PNGs are dropped. A null listing counts as empty, and an empty result writes nothing.
        val groups = (renderedDir.listFiles { f -> f.isDirectory }?.sortedWith(compareBy<File> { it.name })
            ?: emptyList())
            .map { it.name to (it.listFiles { f -> f.extension == "png" }?.sortedWith(compareBy<File> { fl -> fl.name }) ?: emptyList()) }
            .filter { it.second.isNotEmpty() }
        if (groups.isEmpty()) return
        // The column step uses the first image's aspect ratio, while each thumbnail is drawn at
        // its own aspect ratio at the shared height of 520.
        val sample = Image.makeFromEncoded(groups.first().second.first().readBytes())
        val thumbH = 520f
        val thumbScale = thumbH / sample.height
        val thumbW = sample.width * thumbScale
        val margin = 24f
        val labelW = 220f
        val labelH = 34f
        // Example: a 1000×2000 sample gives thumbW 260. With 3 shots in the longest row and 2
        // rows, the sheet is 220 + 3*284 + 24 = 1096 wide and 90 + 2*578 + 24 = 1270 high.
        val width = (labelW + groups.maxOf { it.second.size } * (thumbW + margin) + margin).toInt()
        val height = (90f + groups.size * (thumbH + labelH + margin) + margin).toInt()
        val surface = makeSurface(width, height)
        val canvas = surface.canvas
        canvas.drawRect(Rect.makeWH(width.toFloat(), height.toFloat()), Paint().apply { color = 0xFF1C1B1F.toInt() })
        // The title is looked up in devices using the site as the key, falling back to the bare
        // site name.
        val title = storyboard.devices[site]?.let { "$site  ${it.w} x ${it.h}" } ?: site
        buildParagraph(
            text = title,
            role = TextRole.Label,
            sizePx = 48f,
            colour = 0xFFE6E0E9.toInt(),
            language = "en",
            rtl = false,
            lineHeight = 1f,
            align = Alignment.LEFT,
        ).layout(width.toFloat()).paint(canvas, margin, 20f)
        val manifest = StringBuilder("# $title\n\n")
        manifest.append("| file | size | bytes |\n|---|---|---|\n")
        groups.forEachIndexed { row, (device, shots) ->
            val y = 90f + row * (thumbH + labelH + margin)
            // The device label is placed halfway down its row's thumbnails.
            buildParagraph(device, TextRole.Label, 34f, 0xFFE6E0E9.toInt(), "en", false, 1f, Alignment.LEFT)
                .layout(labelW - margin).paint(canvas, margin, y + thumbH / 2)
            shots.forEachIndexed { column, file ->
                val image = Image.makeFromEncoded(file.readBytes())
                val x = labelW + column * (thumbW + margin)
                buildParagraph(
                    file.nameWithoutExtension,
                    TextRole.Label,
                    24f,
                    0xFFCAC4D0.toInt(),
                    "en",
                    false,
                    1f,
                    Alignment.LEFT,
                ).layout(thumbW).paint(canvas, x, y)
                canvas.drawImageRect(
                    image,
                    Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
                    Rect.makeXYWH(x, y + labelH, image.width * thumbH / image.height, thumbH),
                    SamplingMode.MITCHELL,
                    null,
                    true,
                )
                // Each manifest row gives the path, pixel size and file size in bytes.
                manifest.append("| $site/$device/${file.name} | ${image.width}x${image.height} | ${file.length()} |\n")
            }
        }
        // The sheet is written first, then INDEX.md into renderedDir.
        contactSheet.parentFile.mkdirs()
        contactSheet.writeBytes(requireNotNull(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)).bytes)
        File(renderedDir, "INDEX.md").writeText(manifest.toString())
    }

    /**
     * Lays out every written shot at 20% scale, one row per device, with each image labelled by
     * device and id. The sheet is as wide as the widest row.
     */
    fun writeComparisonSheet(site: String, written: List<WrittenShot>, out: File) {
        val thumb = 0.2f
        val margin = 36f
        val label = 44f
        // iPhone rows first, then by device name.
        val byDevice = written.groupBy { it.shot.device }
            .toSortedMap(compareByDescending<String> { it.startsWith("iphone") }.thenBy { it })
        // Each file is decoded once. Repeated files share one map entry.
        val images = written.associate { it.file to Image.makeFromEncoded(it.file.readBytes()) }
        // Row height is the tallest image at 20% plus label and margin. Example: 1000×2000 images
        // give 400 + 44 + 36 = 480; two of them make the row 200 + 200 + 3*36 = 508 wide.
        val rowHeights = byDevice.values.map { row ->
            row.maxOf { images.getValue(it.file).height }.toFloat() * thumb + label + margin
        }
        val width = byDevice.values.maxOf { row ->
            row.map { images.getValue(it.file).width * thumb }.sum() + margin * (row.size + 1)
        }.toInt()
        val height = (90f + rowHeights.sumOf { it.toDouble() }.toFloat() + margin).toInt()

        val surface = makeSurface(width, height)
        val canvas = surface.canvas
        canvas.drawRect(Rect.makeWH(width.toFloat(), height.toFloat()), Paint().apply { color = 0xFF1C1B1F.toInt() })
        buildParagraph(site, TextRole.Label, 48f, 0xFFE6E0E9.toInt(), "en", false, 1f, Alignment.LEFT)
            .layout(width.toFloat()).paint(canvas, margin, 24f)
        var y = 90f
        byDevice.values.forEachIndexed { index, row ->
            var x = margin
            for (item in row) {
                val image = images.getValue(item.file)
                val imageW = image.width * thumb
                buildParagraph("${item.shot.device} ${item.shot.id}", TextRole.Label, 26f, 0xFFCAC4D0.toInt(), "en", false, 1f, Alignment.LEFT)
                    .layout(imageW).paint(canvas, x, y)
                canvas.drawImageRect(
                    image,
                    Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
                    Rect.makeXYWH(x, y + label, imageW, image.height * thumb),
                    SamplingMode.MITCHELL,
                    null,
                    true,
                )
                x += imageW + margin
            }
            // Rows advance by their own heights, so mixed device sizes do not overlap.
            y += rowHeights[index]
        }
        out.parentFile.mkdirs()
        out.writeBytes(requireNotNull(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)).bytes)
    }
}
