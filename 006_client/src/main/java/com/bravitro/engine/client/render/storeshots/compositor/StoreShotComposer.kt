/*
 * Renders app-store screenshot frames, website frames and a feature graphic for one locale with
 * Skia, placing captured screens inside device frames under captions. composeStoreShots and
 * siteFrameShots both go through planDevices, which groups the locale's raw screens by device,
 * orders them by storyboard position and loads them. buildFrames then turns each device's screens
 * into a brand frame, one caption frame per screen and a closer. Each ShotGroup draws a frame on a
 * fresh surface through a SlideRenderer, which paints the shared background and then picks a
 * layout sized from the device's layout unit. renderFeatureGraphic draws on its own surface but
 * reuses the background, icon badge and caption layout. Input problems go into the caller's list,
 * while calls to getValue and requireNotNull still throw on missing storyboard data.
 */
package com.bravitro.engine.client.render.storeshots.compositor

import com.bravitro.engine.client.render.storeshots.compositor.FrameLabel.BrandLabel
import com.bravitro.engine.client.render.storeshots.compositor.FrameLabel.CaptionLabel
import com.bravitro.engine.client.render.storeshots.compositor.FrameLabel.CloserLabel
import java.io.File
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.PaintStrokeCap
import org.jetbrains.skia.PathBuilder
import org.jetbrains.skia.RRect
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.paragraph.Alignment
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Composes the store and site screenshot frames and the feature graphic of one locale
 * from the [storyboard] and the raw captures.
 */
internal class StoreShotComposer(
    private val storyboard: Storyboard,
    private val renderer: StoreShotComposer2,
    private val theme: StoreFlavor,
    private val look: StoreLook = StoreLook.Standard,
    private val scheme: ScreenScheme? = null,
) {
    /** Caption colours of a look that lays an overlay; else the flavor's ink with white emphasis. */
    private val colours = scheme?.let { PaletteColors(it, look.style.brand) }

    /**
     * Per-device geometry shared by every frame of one device, all in output pixels.
     */
    private class DeviceSpec(name: String, val device: StoryboardDevice) {
        val profile = chromeFor(name)
        /**
         * Width and height are also the output surface size, so every ratio below is measured
         * against the finished PNG.
         */
        val width = device.w.toFloat()
        val height = device.h.toFloat()

        /** The layout unit: the device width, capped by its height over [ASPECT_RATIO]. */
        val radius = min(width, height / ASPECT_RATIO)

        /**
         * For a device of 1290x2796 the unit is min(1290, 2796 / 2.1727273 ≈ 1286.9) ≈ 1286.9,
         * which makes the bezel ≈ 93.9 px; captions and thumbnails keep this much clear of each
         * side edge.
         */
        val bezel = radius * 0.073f
    }

    /**
     * One device's ordered frames, ready to render; folderName carries the locale, which
     * SlideRenderer reads as its language.
     */
    private inner class ShotGroup(
        val folderName: String,
        val deviceKey: String,
        val device: DeviceSpec,
        val frames: List<FrameLabel>,
    ) {
        /** Draws [frame] for [target] and writes it to [file] as PNG. */
        fun renderShot(frame: FrameLabel, target: CaptureTarget, file: File): File {
            // Each frame gets a new surface, so nothing drawn for one shot carries over into the
            // next.
            val surface = renderer.makeSurface(device.device.w, device.device.h)
            SlideRenderer(surface.canvas, folderName, device, target).render(frame)
            // requireNotNull throws IllegalArgumentException when PNG encoding yields no data, so
            // a failed encode stops the whole run.
            val data = requireNotNull(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG))
            file.writeBytes(data.bytes)
            return file
        }
    }

    /**
     * Draws one frame onto canvas; it holds no state beyond its constructor arguments, so a new
     * one is made for each shot.
     */
    private inner class SlideRenderer(
        private val canvas: Canvas,
        private val locale: String,
        private val deviceSpec: DeviceSpec,
        private val target: CaptureTarget,
    ) {
        /**
         * Alias for the outer composer, so calls to its drawing helpers are clearly marked as
         * shared with the feature graphic.
         */
        private val compositor: StoreShotComposer = this@StoreShotComposer

        /**
         * Matches on the language part only: "ar-SA" is checked as "ar".
         */
        private val rtl = locale.substringBefore('-') in rtlLocales

        private val bezel get() = deviceSpec.bezel

        private val unit get() = deviceSpec.radius

        private val frameW get() = deviceSpec.width

        private val frameH get() = deviceSpec.height

        /**
         * Top margin of the caption and the bottom margin a site device keeps: 6% of the frame
         * height.
         */
        private val pad get() = frameH * 0.06f

        /** Caption text size. */
        private val roundR get() = unit * 0.104f

        fun render(label: FrameLabel) {
            // The faint disc is drawn only on store frames; site frames get the plain ground.
            compositor.drawBackground(canvas, frameW, frameH, target == CaptureTarget.STORE)
            when (label) {
                is BrandLabel -> drawTitle(label)
                is CloserLabel -> drawPromo(label)
                is CaptionLabel -> when (label.mode) {
                    // The mode is fixed by buildFrames from the screen's metadata, so each helper
                    // can rely on the data its mode needs.
                    CaptionMode.PLAIN -> drawPlain(label.caption, label.palette)
                    CaptionMode.SOURCES -> drawSources(label.caption, label.palette)
                    CaptionMode.BEFORE_AFTER -> drawBeforeAfter(label.caption, label.palette)
                }
            }
        }

        // Icon, app name and subtitle above one device.
        private fun drawTitle(label: BrandLabel) {
            // The icon is centred horizontally, and each later element starts at the bottom the
            // element above it returned.
            val iconS = unit * 0.26f
            drawIconBadge(canvas, (frameW - iconS) / 2, pad + frameH * 0.01f, iconS)

            var y = pad + iconS + frameH * 0.03f
            y = drawText(theme.name, unit * 0.16f, y, maxLines = 1)
            y = drawText(label.label, unit * 0.066f, y + frameH * 0.008f, TextRole.Subline, maxLines = 2)

            // Centred device at up to 76% scale; drawDeviceShot may shrink it to the room left
            // under the subtitle.
            drawDeviceShot(label.palette, frameW / 2, y + frameH * 0.045f, 0.76f)
        }

        // Icon and closing caption above two devices side by side.
        private fun drawPromo(label: CloserLabel) {
            // A smaller icon than on the brand frame, leaving room for a caption of up to four
            // lines and two devices.
            val iconS = unit * 0.15f
            drawIconBadge(canvas, (frameW - iconS) / 2, pad, iconS)

            var y = pad + iconS + frameH * 0.025f
            // A storyboard closer is laid out like a caption header with its accent; promotional
            // listing text is smaller, has no accent and may run to four lines with looser
            // spacing.
            y = if (label.closable) {
                drawText(label.caption.h, roundR, y, accent = label.caption.accent)
            } else {
                drawText(label.caption.h, unit * 0.074f, y, maxLines = 4, breatheRatio = 1.1f)
            }

            // Both devices share one top and a 0.47 scale cap, centred at 28% and 72% of the width
            // so they sit side by side without meeting.
            val shotTop = y + frameH * 0.05f
            drawDeviceShot(label.palette, frameW * 0.28f, shotTop, 0.47f)

            drawDeviceShot(label.hoverPalette, frameW * 0.72f, shotTop, 0.47f)
        }

        private fun drawPlain(caption: StoreCaption, palette: StoreShotComposer2.RawScreen) {
            val captionBottom = drawCaptionHeader(caption)
            drawDeviceShot(palette, frameW / 2, captionBottom + frameH * 0.035f, 0.82f)
        }

        // A ring around the source control on the device, with a line to a round magnified crop of it.
        private fun drawSources(caption: StoreCaption, palette: StoreShotComposer2.RawScreen) {
            // SOURCES mode is chosen only when the screen has at least one source-chip focus rect,
            // which focusCrop relies on.
            val captionBottom = drawCaptionHeader(caption)

            // The device is pushed left of centre, to 46% of the width, to leave room for the
            // magnifier on the right.
            val shot = drawDeviceShot(palette, frameW * 0.46f, captionBottom + frameH * 0.035f, 0.78f)

            // The crop side in image pixels is the magnifier side divided by FOCUS_SCALE times the
            // device scale, so the crop shows FOCUS_SCALE times larger than on the device, unless
            // focusCrop caps it at the image size.
            val (src, craneCrop) = focusCrop(palette, unit * 0.56f / (FOCUS_SCALE * shot.k))
            // The focus centre is mapped from image space into canvas space through the transform
            // of the drawn screen.
            val craneX = shot.mapX(src.x + src.w.toFloat() / 2)
            val craneY = shot.mapY(src.y + src.h.toFloat() / 2)
            val ring = Paint().also {
                it.mode = PaintMode.STROKE
                it.strokeWidth = unit * 0.0053f
                it.color = theme.ink
                it.isAntiAlias = true
            }
            // Ring radius is 0.62 of the focus width at device scale, so it clears the control's
            // own edges.
            canvas.drawCircle(craneX, craneY, src.w * shot.k * 0.62f, ring)
            val craneS = unit * 0.56f
            // The magnifier hugs the right edge, inset by a fraction of the bezel that is larger
            // on site frames.
            val craneCX = frameW - craneS / 2 - bezel * (if (target == CaptureTarget.SITE) 0.7f else 0.4f)
            // It sits 16% of the frame height below the focus, but never lower than 4% of the
            // height above the bottom edge.
            val craneCY = (craneY + frameH * 0.16f).coerceAtMost(frameH - craneS / 2 - frameH * 0.04f)
            // The offset of 0.36 side on each axis is about 0.51 side from the centre, so the
            // leader line ends on the circle's upper-left rim.
            val fanOx = craneCX - craneS * 0.36f
            val fanOy = craneCY - craneS * 0.36f
            // The cap is set after the ring is drawn, so it affects only the leader line.
            ring.strokeCap = PaintStrokeCap.ROUND
            canvas.drawLine(craneX, craneY, fanOx, fanOy, ring)
            val craneBox = RRect.makeXYWH(craneCX - craneS / 2, craneCY - craneS / 2, craneS, craneS, craneS / 2)
            // Store frames get an ink-tinted blurred shadow here; site frames get the plain dark
            // drop shadow instead.
            drawFrame(craneBox, frameH * 0.012f, frameH * 0.022f, withAlpha(theme.ink, 0.55f))
            // The screen's top colour fills the circle before the crop is drawn over it.
            canvas.drawRRect(craneBox, Paint().also {
                it.color = parseHexColor(palette.meta.topColor)
                it.isAntiAlias = true
            })
            canvas.save()
            // The crop is clipped to the circle, and the clip is undone right after so later
            // strokes are not clipped.
            canvas.clipRRect(craneBox, true)
            canvas.drawImageRect(
                palette.image, craneCrop,
                Rect.makeXYWH(craneBox.left, craneBox.top, craneS, craneS),
                SamplingMode.MITCHELL, null, true,
            )
            canvas.restore()
            // A white rim on the circle (-1 is opaque white), then an ink ring just outside it.
            strokeRRect(craneBox, unit * 0.016f, -1)
            val magOutset = unit * 0.012f
            strokeRRect(
                RRect.makeXYWH(
                    craneBox.left - magOutset, craneBox.top - magOutset,
                    craneS + magOutset * 2, craneS + magOutset * 2, craneS / 2 + magOutset,
                ),
                unit * 0.008f, theme.ink,
            )
        }

        // The first and last picture as tiles joined by an arrow, the device below them.
        private fun drawBeforeAfter(caption: StoreCaption, palette: StoreShotComposer2.RawScreen) {
            val captionBottom = drawCaptionHeader(caption)
            // Every listed picture is decoded, but only the first and the last are shown;
            // BEFORE_AFTER mode guarantees at least two.
            val shots = palette.meta.pictures.map { Image.makeFromEncoded(File(it).readBytes()) }
            val first = shots.first()
            val second = shots.last()

            val gap = unit * 0.09f
            // Two tiles and the gap fit between margins of 0.7 bezel, capped at 0.42 unit. For
            // 1290 px wide and a 93.9 px bezel: gap ≈ 115.8, thumb = (1290 − 131.5 − 115.8) / 2 ≈
            // 521.4, under the cap of ≈ 540.5.
            val thumb = min((frameW - 2 * bezel * 0.7f - gap) / 2, unit * 0.42f)
            // Centring the pair puts the middle of the gap exactly at frameW / 2, where the dot is
            // drawn.
            val x0 = (frameW - 2 * thumb - gap) / 2
            val ty = captionBottom + frameH * 0.035f
            drawImageTile(first, x0, ty, thumb)
            drawImageTile(second, x0 + thumb + gap, ty, thumb)

            val mx = frameW / 2
            val my = ty + thumb / 2
            // The dot is 1.24 gaps wide, so it overlaps both tiles a little; it is drawn after
            // them so it sits on top.
            val dotR = gap * 0.62f
            canvas.drawCircle(mx, my, dotR,
                Paint().also { it.color = theme.ink; it.isAntiAlias = true })
            // A white arrow spanning 90% of the dot's diameter, pointing from the first tile to
            // the second.
            drawArrow(mx - dotR * 0.45f, my, mx + dotR * 0.45f, my, -1, unit * 0.009f)

            drawDeviceShot(palette, frameW / 2, ty + thumb + frameH * 0.035f, 0.72f)
        }

        // The caption at the top edge; returns its bottom.
        private fun drawCaptionHeader(caption: StoreCaption): Float =
            drawText(caption.h, roundR, pad, accent = caption.accent)

        // Lays the text out between the bezels, centred, at [top]; returns the y below it.
        private fun drawText(
            text: String,
            size: Float,
            top: Float,
            weight: TextRole = TextRole.Headline,
            accent: String? = null,
            maxLines: Int = 3,
            breatheRatio: Float = 1.04f,
        ): Float {
            // Text is kept inside the bezel width on both sides and centred in what remains.
            val intrusion = bezel
            val contentWidth = frameW - 2 * intrusion
            // Complex-script languages get 0.2 more line height on top of the requested ratio.
            val breathing = if (locale.substringBefore('-') in complexScriptLocales) {
                breatheRatio + 0.2f
            } else {
                breatheRatio
            }
            // The key combines locale and device size, for example "de-DE/1290x2796", so all
            // captions of one locale and device share it.
            val step = "$locale/${deviceSpec.device.w}x${deviceSpec.device.h}"
            val caption = renderer.layoutCaption(
                text, weight,
                startPx = size,
                baseline = colours?.let { if (weight == TextRole.Subline) it.sublineColor else it.headlineColor } ?: theme.ink,
                minSizePx = contentWidth,
                language = locale,
                rtl = rtl,
                minLines = maxLines,
                lineHeight = breathing,
                groupRoot = step,
                variant = accent?.takeIf { it in text },
                align = Alignment.CENTER,
                emphasisColour = colours?.accentColor ?: WHITE,
            )
            // Centres the laid-out width within the content width, offset by the left bezel.
            caption.paint(canvas, intrusion + (contentWidth - caption.layoutWidth) / 2, top)
            return top + caption.paragraph.height
        }

        /**
         * Scaled device height: the screen plus one bezel above and one below. Its pad parameter
         * hides the slide's top margin.
         */
        private fun paddedHeight(pad: Float, scale: Float) = frameH * scale + 2 * pad * scale

        // Fits the device under [top], draws it with its screen and returns where the screen landed.
        private fun drawDeviceShot(
            palette: StoreShotComposer2.RawScreen,
            cx: Float,
            top: Float,
            unitFraction: Float,
        ): ScreenTransform {
            val profile = deviceSpec.profile
            // The device-frame bezel converted from points to pixels with the device density.
            val floorBezel = profile.bezelPt * deviceSpec.device.density
            val scale = when (target) {
                // A store device may run off the bottom: only 88% of its padded height must fit
                // below top. For frameH 2796, top 900 and a 60 px bezel: 1896 / (0.88 × 2916) ≈
                // 0.739, which beats a cap of 0.82.
                CaptureTarget.STORE -> min(unitFraction, (frameH - top) / (0.88f * paddedHeight(floorBezel, 1f)))
                // A site device must fit whole above the bottom margin, so it can end up smaller
                // than on the store frame.
                CaptureTarget.SITE -> minOf(unitFraction, (frameH - pad - top) / paddedHeight(floorBezel, 1f))
            }
            // The caller's position is the top of the frame, so the screen itself starts bezelW
            // lower.
            val bezelW = floorBezel * scale

            val shadow = ShadowSpec(theme.ink, palette.meta.scheme["outline"]?.let(::parseHexColor))
            val site = target == CaptureTarget.SITE
            // Site frames get an extra drop shadow shaped like the full device body, including the
            // bezel and its rounded screen corners.
            if (site) {
                val proudW = frameW * scale + 2 * bezelW
                drawDeviceFrame(
                    RRect.makeXYWH(
                        cx - proudW / 2, top, proudW, paddedHeight(floorBezel, scale),
                        (profile.screenRadiusPt * deviceSpec.device.density + floorBezel) * scale,
                    ),
                )
            }
            // The renderer is given the vertical centre of the padded device rather than its top.
            renderer.drawDeviceFrame(
                canvas, cx, top + paddedHeight(floorBezel, scale) / 2,
                frameW * scale, frameH * scale, scale, 0f, profile, deviceSpec.device, palette, locale, shadow,
                !site,
            )
            // Describes where the screen landed (left, top, scale and status bar height), for
            // mapping image points onto the canvas.
            return ScreenTransform(cx - frameW * scale / 2, top + bezelW, scale, deviceSpec.device.statusBarPx.toFloat())
        }

        /**
         * On site frames dy, blur and color are ignored and the uniform dark drop shadow is used.
         */
        private fun drawFrame(rect: RRect, dy: Float, blur: Float, color: Int) = when (target) {
            CaptureTarget.STORE -> compositor.drawShadowedRect(canvas, rect, dy, blur, color)
            CaptureTarget.SITE -> drawDeviceFrame(rect)
        }

        private fun drawDeviceFrame(rect: RRect) = drawShadowedRect(
            canvas, rect, unit * 0.004f, unit * 0.008f, withAlpha(0xFF000000.toInt(), 0.22f),
        )

        /** A square picture tile with a shadow and a light border. */
        private fun drawImageTile(image: Image, x: Float, y: Float, size: Float) {
            // The tile is grown by border on every side, giving a near-white frame around the
            // clipped picture.
            val border = unit * 0.012f
            val radius = unit * 0.03f
            val tile = RRect.makeXYWH(x - border, y - border, size + 2 * border, size + 2 * border, radius + border)
            drawFrame(tile, frameH * 0.01f, frameH * 0.02f, withAlpha(theme.ink, 0.5f))
            canvas.drawRRect(tile, Paint().also {
                it.color = withAlpha(0xFFFFFFFF.toInt(), 0.95f)
                it.isAntiAlias = true
            })
            canvas.save()
            canvas.clipRRect(RRect.makeXYWH(x, y, size, size, radius), true)
            // A centre square crop: a 1200x800 picture uses its 800x800 middle, starting at x =
            // 200.
            val side = min(image.width, image.height).toFloat()
            canvas.drawImageRect(
                image,
                Rect.makeXYWH((image.width - side) / 2, (image.height - side) / 2, side, side),
                Rect.makeXYWH(x, y, size, size),
                SamplingMode.MITCHELL, null, true,
            )
            canvas.restore()
        }

        private fun strokeRRect(rect: RRect, weight: Float, color: Int) = canvas.drawRRect(
            rect,
            Paint().also { it.mode = PaintMode.STROKE; it.strokeWidth = weight; it.color = color; it.isAntiAlias = true },
        )

        /** A straight arrow from (x0, y0) to (x1, y1) with a two-stroke head. */
        private fun drawArrow(x0: Float, y0: Float, x1: Float, y1: Float, color: Int, weight: Float) {
            val paint = Paint().also {
                it.color = color; it.mode = PaintMode.STROKE; it.strokeWidth = weight
                it.strokeCap = PaintStrokeCap.ROUND; it.isAntiAlias = true
            }
            canvas.drawPath(PathBuilder().moveTo(x0, y0).lineTo(x1, y1).detach(), paint)
            // Each head stroke runs back from the tip at 0.5 rad (about 28.6°) to either side of
            // the reversed shaft, 4.5 stroke widths long.
            val angle = atan2(y1 - y0, x1 - x0)
            val head = weight * 4.5f
            for (side in listOf(-1f, 1f)) {
                val other = angle + Math.PI.toFloat() + side * 0.5f
                canvas.drawLine(x1, y1, x1 + head * cos(other), y1 + head * sin(other), paint)
            }
        }

        /**
         * A square crop of at most [size] centred on the first source-control focus rect,
         * kept inside the captured image.
         *
         * @return the focus rect and the crop, both in image space.
         */
        private fun focusCrop(palette: StoreShotComposer2.RawScreen, size: Float): Pair<FocusRect, Rect> {
            // getValue and first throw when no source-chip rect exists, which the SOURCES mode
            // check rules out beforehand.
            val src = palette.meta.focus.getValue(SOURCE_CHIP_KEY).first()
            // Capping at the smaller image side keeps the coerceIn ranges below valid, with the
            // lower bound never above the upper.
            val s = min(size, min(palette.image.width, palette.image.height).toFloat())
            // The crop is shifted back inside the image: with 1290 px width, s = 400 and a focus
            // centre at 1200, x = 1000 is clamped to 890.
            val x = (src.x + src.w.toFloat() / 2 - s / 2).coerceIn(0f, palette.image.width - s)
            val y = (src.y + src.h.toFloat() / 2 - s / 2).coerceIn(0f, palette.image.height - s)
            return src to Rect.makeXYWH(x, y, s, s)
        }
    }

    /**
     * Renders every store frame of [locale] from the raw screens under [rawDir] into
     * `outDir/<locale>/<device>`, numbered in frame order, for the devices [only] accepts.
     * Problems are added to [probs] instead of being thrown.
     */
    fun composeStoreShots(
        locale: String,
        rawDir: File,
        outDir: File,
        only: (String) -> Boolean,
        probs: MutableList<String>,
    ): List<WrittenShot> {
        // Frames are numbered from 01 within each device, in the order buildFrames produced.
        val written = mutableListOf<WrittenShot>()
        for (group in planDevices(locale, rawDir, only, probs)) {
            val dir = File(outDir, "$locale/${group.deviceKey}")
            // The device folder is emptied first, so frames left from an earlier run with more
            // shots cannot survive.
            dir.deleteRecursively()
            dir.mkdirs()
            group.frames.forEachIndexed { index, frame ->
                val file = File(dir, String.format("%02d-%s.png", index + 1, frame.text))
                written.add(
                    WrittenShot(
                        Shot(frame.text, group.deviceKey, frame.text),
                        group.renderShot(frame, CaptureTarget.STORE, file),
                    ),
                )
            }
        }
        return written
    }

    /**
     * Renders the caption frames of [locale] on the fixed site handset into `outDir/<locale>`
     * for the website. Problems are added to [probs].
     */
    fun siteFrameShots(locale: String, rawDir: File, outDir: File, probs: MutableList<String>): List<File> {
        val fixed = "iphone69"
        val written = mutableListOf<File>()
        // Only one device key passes the filter, so planDevices yields at most one group and the
        // locale folder is cleared once.
        for (group in planDevices(locale, rawDir, { it == fixed }, probs)) {
            val dir = File(outDir, locale)
            dir.deleteRecursively()
            dir.mkdirs()
            // The brand and closer frames are skipped; only caption frames go to the site.
            for (frame in group.frames.filterIsInstance<CaptionLabel>()) {
                written.add(group.renderShot(frame, CaptureTarget.SITE, File(dir, "iphone-frame${frame.text}.png")))
            }
        }
        return written
    }

    /** Reads the raw screens of one locale per device, in storyboard frame order, and lays out their frames. */
    private fun planDevices(locale: String, dir: File, only: (String) -> Boolean, probs: MutableList<String>): List<ShotGroup> {
        // Storyboard frame id to its position, used as the sort key of raw screens.
        val indexOf = storyboard.frames.mapIndexed { i, shot -> shot.id to i }.toMap()
        val entries = renderer.entriesFor(locale, probs).filter { only(it.device) }
        val byDevice = mutableMapOf<String, MutableList<Shot>>()
        // Groups keep the order in which each device first appears among the entries.
        for (entry in entries) byDevice.getOrPut(entry.device) { mutableListOf() }.add(entry)

        val groups = mutableListOf<ShotGroup>()
        for ((device, raw) in byDevice) {
            // Devices unknown to the storyboard are reported and skipped rather than rendered with
            // a guessed size.
            val spec = storyboard.devices[device]
            if (spec == null) {
                probs.add("$locale/$device: not a storyboard device")
                continue
            }
            // Stable sort: screens with equal keys, including unknown ids that all sort as 0, keep
            // their entry order.
            val ordered = raw.sortedWith(compareBy { frameIndexOf(indexOf, this, it) })

            // Every unreadable screen is reported, not only the first.
            val read = ordered.associateWith { frame ->
                val raw = File(dir, "$locale/$device/${frame.id}")
                // Each screen is loaded against the storyboard spec of its device; a null screen
                // comes with the problem text.
                val (screen, problem) = renderer.loadRawScreen(raw, spec)
                if (screen == null) probs.add("$locale/$device/${frame.id}: $problem")
                screen
            }
            // A device with any unreadable screen is left out.
            if (read.values.any { it == null }) continue

            val deviceSpec = DeviceSpec(device, spec)
            // Every value is non-null here after the check above, and associateWith keeps the
            // sorted order.
            val palettes = read.mapValues { requireNotNull(it.value) }

            // Each grouped device has at least one entry, so buildFrames never gets an empty map.
            groups.add(ShotGroup(locale, device, deviceSpec, buildFrames(locale, device, palettes)))
        }
        return groups
    }

    /**
     * Lays one device's frames out: the brand frame, one caption frame per captured entry,
     * then the closer. A frame whose listing text is missing is left out.
     */
    private fun buildFrames(
        locale: String,
        device: String,
        read: Map<Shot, StoreShotComposer2.RawScreen>,
    ): List<FrameLabel> {
        // A screen counts as endorsed only if its source-chip focus list exists and is non-empty.
        fun hasSourceChip(screen: StoreShotComposer2.RawScreen) =
            (screen.meta.focus[SOURCE_CHIP_KEY] ?: emptyList()).isNotEmpty()

        val palettes = read.entries.toList()
        // Endorsed screens feed the brand frame and the closer's hover device; screens with any
        // picture feed the closer's main device.
        val endorsed = palettes.filter { hasSourceChip(it.value) }.map { it.value }

        val before = palettes.filter { it.value.meta.pictures.isNotEmpty() }.map { it.value }

        val frames = mutableListOf<FrameLabel>()

        // Without a listing subtitle there is no brand frame, and numbering starts at the first
        // caption frame.
        lookupListing(locale, device, "subtitle")?.let { subtitle ->
            frames.add(BrandLabel(subtitle, endorsed.firstOrNull() ?: palettes.first().value))
        }

        for ((entry, palette) in palettes) {
            // getValue throws when the storyboard lacks the locale or the caption id.
            val frame = storyboard.captions.getValue(locale).getValue(entry.captionId)
            // Two or more pictures win over a source chip; a single picture alone gives no special
            // layout.
            val mode = when {
                palette.meta.pictures.size >= 2 -> CaptionMode.BEFORE_AFTER
                hasSourceChip(palette) -> CaptionMode.SOURCES
                else -> CaptionMode.PLAIN
            }
            frames.add(CaptionLabel(entry.id, frame, palette, mode))
        }

        // The storyboard's closer wins over the listing's promotional text.
        val shippedCloser = storyboard.closer[locale]?.let { it to true }
            ?: lookupListing(locale, device, "promotional_text")?.let { StoreCaption(h = it) to false }
        shippedCloser?.let { (closer, closable) ->
            frames.add(CloserLabel(
                closer, closable,
                palette = before.firstOrNull() ?: palettes.first().value,
                hoverPalette = endorsed.firstOrNull() ?: palettes.last().value,
            ))
        }

        return frames
    }

    /** One listing text of [locale], or null with a note on stderr when it is missing. */
    private fun lookupListing(locale: String, device: String, field: String): String? =
        theme.readFlavorText(locale, field).also { if (it == null) System.err.println(
            "[composeStoreShots] $locale/$device: no listing $field, its frame is left out"
        ) }

    /**
     * Renders the feature graphic of [locale] into [target]: the icon and app name on one side,
     * the storyboard's caption on the other.
     *
     * @return [target], or null when the caption is missing (reported through [probs]).
     */
    fun renderFeatureGraphic(locale: String, target: File, probs: MutableList<String>): File? {
        // Throws IllegalArgumentException when the storyboard has no feature graphic; only a
        // missing caption is reported softly.
        val graphic = requireNotNull(storyboard.featureGraphic)
        val caption = storyboard.captions.getValue(locale).get(graphic.caption)
        if (caption == null) {
            probs.add("$locale/feature-graphic: no caption '${graphic.caption}'")
            return null
        }
        val w = graphic.w.toFloat()
        val h = graphic.h.toFloat()
        val surface = renderer.makeSurface(graphic.w, graphic.h)
        val canvas = surface.canvas
        val rtl = locale.substringBefore('-') in rtlLocales
        drawBackground(canvas, w, h)

        // The icon is 40% of the height, centred at 20% of the width, or 80% for right-to-left
        // locales.
        val mark = h * 0.4f
        val markCenterX = if (rtl) w * 0.8f else w * 0.2f
        // The app name is always laid out in English, left to right, at 11% of the height within
        // 36% of the width.
        val brand = renderer.buildParagraph(theme.name,
            TextRole.Headline,
            sizePx = h * 0.11f,
            colour = colours?.headlineColor ?: theme.ink,
            language = "en",
            rtl = false,
            lineHeight = 1f,
        ).layout(w * 0.36f)
        // Icon, a 5% gap and the name form one block that is centred vertically.
        val lockupHeight = mark + h * 0.05f + brand.height
        drawIconBadge(canvas, markCenterX - mark / 2, (h - lockupHeight) / 2, mark)
        // The name box starts 0.18 width left of the icon centre, so its 0.36 width is centred
        // under the icon; for w = 1024 it spans 20.5 to 389.1.
        brand.paint(canvas, markCenterX - w * 0.18f, (h - lockupHeight) / 2 + mark + h * 0.05f)

        val blockWidth = w * 0.55f
        // The caption block spans 40–95% of the width, or 5–60% for right-to-left, mirroring the
        // icon side.
        val blockX = if (rtl) w * 0.05f else w * 0.4f
        val accent = caption.accent?.takeIf { it in caption.h }
        // The same +0.2 extra line height as drawText, on a base of 1.02 rather than 1.04.
        val breathing = if (locale.substringBefore('-') in complexScriptLocales) 1.22f else 1.02f
        val block = renderer.layoutCaption(caption.h,
            TextRole.Headline,
            startPx = h * 0.17f,
            baseline = colours?.headlineColor ?: theme.ink,
            minSizePx = blockWidth,
            language = locale,
            rtl = rtl,
            minLines = 3,
            lineHeight = breathing,
            groupRoot = "$locale/feature-graphic",
            variant = accent,
            emphasisColour = colours?.accentColor ?: WHITE,
        )
        // Centred both across the block width and vertically in the graphic.
        block.paint(canvas, blockX + (blockWidth - block.layoutWidth) / 2, (h - block.paragraph.height) / 2)

        // Creates the output folder, since the target may sit in a folder that does not exist yet.
        target.parentFile.mkdirs()
        val data = requireNotNull(surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG))
        target.writeBytes(data.bytes)
        return target
    }

    /**
     * Fills the frame with the theme ground, under the look's overlay (the scheme's surface at the look's alpha) when
     * it lays one; with [dark], adds a faint white disc near the top right.
     */
    private fun drawBackground(canvas: Canvas, w: Float, h: Float, dark: Boolean = true) {
        // The ground colour covers the whole canvas first, so the overlay and the disc always sit
        // on an opaque base.
        canvas.drawRect(Rect.makeWH(w, h), Paint().also { it.color = theme.ground })
        // The overlay is laid only when a scheme is set, using its surface colour at the look's
        // alpha.
        scheme?.let { canvas.drawRect(Rect.makeWH(w, h), Paint().also { p -> p.color = withAlpha(it.roleColor("surface"), look.alpha) }) }
        if (dark) {
            // For 1290x2796, r = min(1290, 1286.2) × 0.55 ≈ 707.4, centred at 92% across and 30%
            // down, so the disc is partly cut off by the right edge.
            val r = min(w, h * 0.46f) * 0.55f
            canvas.drawCircle(w * 0.92f, h * 0.30f, r, Paint().also {
                it.color = withAlpha(0xFFFFFFFF.toInt(), 0.10f); it.isAntiAlias = true
            })
        }
    }

    /**
     * Draws the app icon as a rounded square with a soft ink shadow below it.
     */
    private fun drawIconBadge(canvas: Canvas, x: Float, y: Float, size: Float) {
        val box = RRect.makeXYWH(x, y, size, size, size * CORNER_RATIO)
        // The shadow is drawn first so the icon covers all of it except the part pushed down by dy
        // and the blur fringe.
        drawShadowedRect(canvas, box, size * 0.06f, size * 0.1f, withAlpha(theme.ink, 0.45f))
        canvas.save()
        canvas.clipRRect(box, true)
        // The whole icon is scaled into the square, so a non-square icon would be stretched.
        canvas.drawImageRect(theme.icon, Rect.makeWH(theme.icon.width.toFloat(),
            theme.icon.height.toFloat()), Rect.makeXYWH(x, y, size, size), SamplingMode.MITCHELL, null, true)
        canvas.restore()
    }

    /**
     * Draws only a shadow: a blurred copy of rect moved down by dy, with no fill of rect itself.
     */
    private fun drawShadowedRect(canvas: Canvas, rect: RRect, dy: Float, blur: Float, color: Int) {
        // Only the first corner radius is kept, so the shadow matches rects whose corners are all
        // equal, as every caller here builds.
        val shadow = RRect.makeXYWH(rect.left, rect.top + dy, rect.width, rect.height, rect.radii.first())
        canvas.drawRRect(shadow,
            Paint().also { it.color = color; it.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, blur, true) },
        )
    }

    /**
     * Layout constants and the frame-order helper, shared by all instances.
     */
    private companion object {
        /** Focus key of the source control on a raw screen. */
        const val SOURCE_CHIP_KEY = "SOURCE_CHIP"

        /**
         * Opaque white as an ARGB Int, the same value as 0xFFFFFFFF.
         */
        const val WHITE = -1

        /** Corner radius of the app icon, relative to its size. */
        const val CORNER_RATIO = 0.2237f

        /** Height-to-width ratio that caps a device's layout unit. */
        const val ASPECT_RATIO = 2.1727273f

        /** Magnification of the source crop. */
        const val FOCUS_SCALE = 1.86f

        const val HEADER_RATIO = 0.12f
        const val SHADOW_RATIO = 0.004f
        const val SHADOW_SIZE = 0.008f
        const val CAPTION_RATIO = 0.22f

        /**
         * The storyboard index a shot sorts by: an iPad frame takes the index of its source frame;
         * a frame the storyboard does not know sorts as 0.
         */
        private fun frameIndexOf(indexOf: Map<String, Int>, composer: StoreShotComposer, shot: Shot): Int {
            // Frames listed among the iPad frames sort by their source frame's position; for
            // example, an iPad frame whose source sits at index 3 sorts at 3.
            val frame = composer.storyboard.ipadFrames.find { it.id == shot.id }?.source ?: shot.id
            return indexOf[frame] ?: 0
        }
    }
}
