/*
 * Renders a fixed list of series-review screens off screen and saves each one as a PNG file.
 * seriesFrames pairs each file label with a viewport size and composable content. That content
 * wraps the client's series composables with sample data: a six-scene story plan, per-scene
 * generation states and pictures drawn with Java2D. renderSeriesReview walks the list in order and
 * builds one ImageComposeScene per slot, sized in pixels. It then settles the scene, captures it
 * and writes the file. A failing slot is counted and logged, and the loop goes on to the next one.
 * The scene pictures are built lazily, once, and every card shares them.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.image.ImageNames
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesNotice
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuestionImportance
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.screens.DictationState
import com.bravitro.engine.client.screens.LocalDictationState
import com.bravitro.engine.client.screens.ImageDeliverable
import com.bravitro.engine.client.screens.MediaTextRow
import com.bravitro.engine.client.screens.QuizQuestionCard
import com.bravitro.engine.client.screens.SeriesCardModel
import com.bravitro.engine.client.screens.SeriesFrameView
import com.bravitro.engine.client.screens.SeriesJobList
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.ThemePalette
import java.awt.Color
import java.awt.GradientPaint
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

const val SERIES_REVIEW_ID = "series-review"

/**
 * Sizes are in dp with a density, and the scene is widthDp × density pixels, so phoneSize renders
 * at 720 × 1600 and desktopSize at 1280 × 800. On largeTextSize, fontScale 2f reaches
 * Density(density, fontScale), so text draws twice as large on a 720 × 3800 canvas.
 */
private val phoneSize = ViewportSpec(360, 800, density = 2f)
private val tallPhoneSize = ViewportSpec(360, 1640, density = 2f)
private val largeTextSize = ViewportSpec(360, 1900, density = 2f, fontScale = 2f)
private val desktopSize = ViewportSpec(1280, 800, density = 1f)

/**
 * storyPrompt is Feed's default request, so most frames show it as the sent message. bakeryPrompt
 * is shown only in the format-chips frame.
 */
private const val storyPrompt = "Six pictures of a little fox looking for her lost scarf, for my daughter's bedtime story"
private const val bakeryPrompt = "Pictures of our new lemon cake for the bakery's page"

/**
 * Position in this list drives the sample data: scene i gets picture frame i, and sceneStatuses
 * counts states from the front. Only some scenes carry narration or lettering, so the cards show
 * both kinds.
 */
private val scenes = listOf(
    SeriesScene("s1", "Mira the fox wakes up in her den and finds that her red scarf is gone.", "p", narration = "One cold morning, Mira's scarf was gone."),
    SeriesScene("s2", "She follows tiny tracks in the snow down to the frozen pond.", "p"),
    SeriesScene("s3", "An owl on a birch branch points her toward the hill.", "p", narration = "“Up there,” hooted the owl."),
    SeriesScene("s4", "At the top, a family of rabbits is using the scarf as a sled rope.", "p"),
    SeriesScene("s5", "Mira laughs and they all slide down the hill together.", "p"),
    SeriesScene("s6", "Back home, Mira knits the rabbits a scarf of their own.", "p", lettering = "The End"),
)

/**
 * Every card model in seriesFrames is built on this one plan. Its seriesId "fox" matches the
 * series id used in imageNameFor.
 */
private val plan = SeriesPlan(
    seriesId = "fox",
    format = SeriesFormat.STORY,
    title = "Mira and the lost scarf",
    look = "soft watercolour",
    scenes = scenes,
)

/**
 * Despite the name, this value is passed as estimateUsd. With anchorProgress it gives the
 * anchor-check frame a remaining estimate of 0.48 − 0.08 = 0.40.
 */
private const val drawingProgress = 0.48

private const val anchorProgress = 0.08

/**
 * There is one option per SeriesFormat entry, using the format id as both label and value. The
 * question is single-select with PRODUCT_SHOWCASE preselected, and it is shared with
 * SeriesReview.question().
 */
private val formatQuestion = QuizQuestionDto(
    id = "series-format",
    text = "What kind of series should these pictures be?",
    options = SeriesFormat.entries.map { format ->
        QuizOptionDto(format.id, value = format.id)
    },
    multiSelect = false,
    defaultAnswer = SeriesFormat.PRODUCT_SHOWCASE.id,
    importance = QuestionImportance.OPTIONAL,
    recommendedReason = "Your words are about one product.",
)

/** Every scene's sample image, keyed by its image name; built once, on first use. */
private val previewScreens: Map<String, ImageDeliverable> by lazy(::sceneImages)

/**
 * This is shown only as the story edit overlay in the dictating frame.
 */
private const val dictationText =
    "Mira wakes up and her red scarf is gone. She follows tracks to the pond, " +
        "where an owl sends her up the hill."

/**
 * Draws sample picture [frame] of the fox story: a sky gradient, a sun, two hills
 * and the fox, shifted a little per frame so the pictures tell apart.
 */
private fun renderPng(frame: Int, width: Int = 960, height: Int = 540): ByteArray {
    // Colours are picked by frame modulo six, so a seventh frame would repeat the first frame's
    // palette. The back hill uses frame + 1 so its colour always differs from the front hill's.
    val skies = listOf(0xF6D7B0, 0xCFE3F2, 0xE8D5F0, 0xD8EEDC, 0xFBE3C8, 0xDCD4F4)
    val hills = listOf(0x7FA37A, 0x9DB8C9, 0x8C9F7A, 0x6F9A86, 0xB79F7E, 0x7E8DB3)
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.paint = GradientPaint(
        0f, 0f, Color(skies[frame % skies.size]),
        0f, height.toFloat(), Color.WHITE,
    )
    g.fillRect(0, 0, width, height)
    g.color = Color(0xFFC55A)
    // The sun's radius is 10% of the height, 54 px at 540. Its centre moves right by 12% of the
    // width per frame: 192 px for frame 0 and 768 px for frame 5 at width 960.
    val sun = (height * 0.10f).toInt()
    g.fillOval((width * (0.20f + 0.12f * frame)).toInt() - sun, (height * 0.30f).toInt() - sun, sun * 2, sun * 2)

    // The back hill, at 0.62 of the height, is filled first so the front hill at 0.74 paints over
    // it. Their bends grow with the frame in opposite directions.
    drawWave(g, height, width, hills[(frame + 1) % hills.size], 0.62f, 0.05f * frame)
    drawWave(g, height, width, hills[frame % hills.size], 0.74f, -0.04f * frame)

    // The fox moves 8% of the width per frame, from 288 px to 672 px at width 960. It sits on the
    // front hill's horizon line, 400 px at height 540. Its parts use fixed pixel offsets, so the
    // fox does not scale with the image size.
    val foxX = (width * (0.30f + 0.08f * frame)).toInt()
    val foxY = (height * 0.74f).toInt()
    g.color = Color(0xE07A2E)
    g.fillOval(foxX - 46, foxY - 40, 92, 56) // body
    g.fillOval(foxX + 20, foxY - 78, 52, 52) // head
    val ears = intArrayOf(foxX + 30, foxX + 36, foxX + 50)
    g.fillPolygon(ears, intArrayOf(foxY - 70, foxY - 98, foxY - 74), 3)
    val ears2 = intArrayOf(foxX + 50, foxX + 62, foxX + 70)
    g.fillPolygon(ears2, intArrayOf(foxY - 74, foxY - 100, foxY - 68), 3)
    if (frame >= 3) {
        // The scarf, from the fourth picture on.
        g.color = Color(0xC8283C)
        g.fillRect(foxX + 22, foxY - 34, 44, 12)
    }
    // Disposing only releases the Graphics2D; the BufferedImage stays readable for encoding.
    g.dispose()

    // The PNG is encoded into memory, and the bytes become the picture data of an
    // ImageDeliverable.
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return out.toByteArray()
}

/** Fills the area below a curved horizon lying at [horizon] of the height. */
private fun drawWave(g: Graphics2D, height: Int, width: Int, colour: Int, horizon: Float, bend: Float) {
    // The outline runs up the left edge to the horizon and bends across in one cubic curve. It
    // ends 5% of the height above the horizon on the right, then drops to the bottom and closes.
    // At horizon 0.62 and height 540 it starts at y 334.8 and ends at y 307.8. bend moves the two
    // control points sideways in opposite directions.
    val path = Path2D.Float()
    path.moveTo(0f, height.toFloat())
    path.lineTo(0f, height * horizon)
    path.curveTo(
        width * (0.3f + bend), height * (horizon - 0.18f),
        width * (0.6f - bend), height * (horizon + 0.12f),
        width.toFloat(), height * (horizon - 0.05f),
    )
    path.lineTo(width.toFloat(), height.toFloat())
    path.closePath()
    g.color = Color(colour)
    g.fill(path)
}

/**
 * Per-scene states: the first `completed` scenes drawn, the next `resumable`
 * generating, the next `queued` queued, and the rest without a state.
 */
private fun sceneStatuses(completed: Int, resumable: Int = 0, queued: Int = 0): Map<String, SeriesFrameView> =
    scenes.mapIndexed { index, scene ->
        scene.id to SeriesFrameView(
            operationId = imageNameFor(scene.id),
            state = when {
                // Example: sceneStatuses(2, 1) makes s1 and s2 COMPLETE and s3 GENERATING, and
                // leaves s4 to s6 with a null state. The operationId is the same image name that
                // keys previewScreens.
                index < completed -> MediaGenerationState.COMPLETE
                index < completed + resumable -> MediaGenerationState.GENERATING
                index < completed + resumable + queued -> MediaGenerationState.QUEUED
                else -> null
            },
        )
    }.toMap()

/**
 * The attempt is always 1, so each scene has exactly one sample image name.
 */
private fun imageNameFor(sceneId: String): String = ImageNames.nameFor("fox", sceneId, attempt = 1)

/**
 * Scene i is drawn as renderPng frame i, so the fox moves and the scarf appears as the list goes
 * on.
 */
private fun sceneImages(): Map<String, ImageDeliverable> = scenes.mapIndexed { index, scene ->
    imageNameFor(scene.id) to ImageDeliverable(
        renderPng(index),
        "deliverables/fox/image-${imageNameFor(scene.id)}-1.png",
        "image/png",
    )
}.toMap()

/** A scrolling feed: the request shown as a sent message, with [content] beneath it. */
@Composable
private fun Feed(request: String = storyPrompt, content: @Composable () -> Unit) {
    // The spacing comes from a composition local, so Feed must run inside the providers that
    // renderSeriesReview sets up.
    val settings = LocalSpacing.current
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        // The vertical scroll lets content taller than the viewport be laid out. On the 1280-wide
        // desktop frame, the column stays capped at widthCompact and centred.
        Box(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = Breakpoints.widthCompact)
                    .fillMaxWidth()
                    .padding(settings.screenPadding),
                verticalArrangement = Arrangement.spacedBy(settings.gap),
            ) {
                // Aligned to the end, the request sits on the right like a sent message, with the
                // card below it.
                MediaTextRow(request, Modifier.align(Alignment.End))
                content()
            }
        }
    }
}

/** The client's series card, over the sample scene images and inert actions. */
@Composable
private fun Card(
    model: SeriesCardModel,
    editing: String? = null,
    initialItem: Int = 0,
    savable: Boolean = false,
    story: String = "",
    drag: Pair<String, Float>? = null,
    deleted: Pair<SeriesScene, Int>? = null,
) {
    // Edit and save callbacks are non-null only when savable; remember keeps one lambda instance
    // across recompositions. Every other action goes to EmptyScreenActions, so nothing in a
    // capture can change state.
    SeriesJobList(
        model = model,
        actions = EmptyScreenActions,
        imageNames = previewScreens,
        onEdit = if (savable) remember { {} } else null,
        onSave = if (savable) remember { {} } else null,
        activeSceneId = editing,
        initialSceneIndex = initialItem,
        editOverlay = story,
        dragOffset = drag,
        pendingDelete = deleted,
    )
}

/**
 * Hands [content] a dictation state that is [listening] to the story field,
 * with every callback inert.
 */
@Composable
private fun Dictation(listening: Boolean, content: @Composable () -> Unit) {
    // The state is remembered so recomposition keeps one instance. When listening, its text is
    // "series.story", the same value the dictating frame passes to Card as the scene being edited.
    val state = remember {
        DictationState(
            host = DictationListener(listening),
            text = mutableStateOf(if (listening) "series.story" else null),
            onDismiss = {},
            onError = { _, _, _ -> },
            onMessage = { _ -> },
        )
    }
    CompositionLocalProvider(LocalDictationState provides state) {
        content()
    }
}

/** The board's parts as its composable lambdas (SeriesReviewLambdas) call them. */
internal object SeriesReview {
    /** The series format question the first frame asks. */
    fun question(): QuizQuestionDto = formatQuestion

    /** The feed of [description] sent as a request, with [renderPlan] beneath it. */
    @Composable
    fun holdUntilVerified(description: String, renderPlan: @Composable () -> Unit) = Feed(description, renderPlan)
}

/** Renders every series-review screen as a PNG into [outDir]; returns how many failed. */
@OptIn(ExperimentalComposeUiApi::class)
fun renderSeriesReview(outDir: File): Int {
    // java.util.prefs reads this factory property when Preferences first loads. It is therefore
    // set before the settings call below, so that call and later ones use
    // MemoryPreferencesFactory.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // Screens are captured under the platform appearance.
    AppSettings.applySettings(
        AppSettings.state.value.copy(accent = ThemePalette.Platform),
    )
    outDir.mkdirs()
    // The same spec, with version 1.0.0, is given to every frame's providers.
    val baseSpec = FlavorSpecPayload(SemVer("1.0.0"))
    val lang = Language.ENGLISH
    var failures = 0
    val frames = seriesFrames()
    // Frames render in list order, which is not label order: labels 12 and 13 come before 10.
    for (screen in frames) {
        val sp = screen.target
        val file = File(outDir, screen.label)
        try {
            // The language and string bundle are set up inside the try, so a failure here counts
            // against this frame only.
            LanguageSettings.setLanguage(lang)
            val bundle = resolver(baseSpec.copyBundle)
            // The same dispatcher is the scene's coroutine context and goes to the renderer, so
            // settling runs the scene's queued work.
            val frameClock = QueueDispatcher()
            val scene = ImageComposeScene(
                (sp.widthDp * sp.density).toInt(), (sp.heightDp * sp.density).toInt(),
                density = Density(sp.density, sp.fontScale),
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = frameClock,
            ) {
                StoreShotProviders(
                    DesktopFlavor.load(), baseSpec, lang, LayoutDirection.Ltr, bundle, false,
                ) {
                    screen.content()
                }
            }
            // The scene is always closed. A throw from settling, capturing or writing still
            // reaches the outer catch and counts as a failure.
            try {
                val renderer = CaptureRenderer(scene, frameClock)
                renderer.settle()
                Thread.sleep(300)
                renderer.settle()
                PngWriter.write(renderer.capture(), file)
            } finally {
                scene.close()
            }
            println("[renderScreens] ${file.path}")
        } catch (t: Throwable) {
            failures++
            System.err.println("[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: ${t.message}")
            t.printStackTrace()
        }
    }
    // The written count is derived as the frame total minus failures, with twelve frames in all.
    println("[renderScreens] series review: ${frames.size - failures} written, $failures failed → ${outDir.absolutePath}")
    return failures
}

private fun seriesFrames(): List<ScreenSlot> {
    // The storyboard has no state or per-scene statuses, only the two estimates. drawing has s1
    // and s2 complete and s3 generating, which is the "3 of 6" desktop frame.
    val storyboard = SeriesCardModel(plan, estimateUsd = drawingProgress, anchorEstimateUsd = anchorProgress)
    val drawing = SeriesCardModel(plan, SeriesState.DRAWING, sceneStatuses(2, 1), drawingProgress)
    // The anchor check has only s1 drawn and names s1 as the anchor, splitting the estimate 0.08 +
    // 0.40.
    val anchorCheck = SeriesCardModel(
        plan, SeriesState.AWAITING_ANCHOR, sceneStatuses(1), drawingProgress,
        anchorScene = "s1",
        anchorEstimateUsd = anchorProgress,
        restEstimateUsd = drawingProgress - anchorProgress,
    )
    val complete = SeriesCardModel(plan, SeriesState.COMPLETE, sceneStatuses(6), drawingProgress)
    // All six scenes are complete in the complete frame. The partial frame has four drawn plus the
    // OUT_OF_CREDITS notice, and its slot opens at item 3, which is s4, the last drawn scene.
    val partial = SeriesCardModel(
        plan, SeriesState.PARTIAL, sceneStatuses(4), drawingProgress, SeriesNotice.OUT_OF_CREDITS,
    )
    // Each slot pairs an output file name and viewport with its content. The drag slot passes
    // scene s1 with offset 0.6f.
    return listOf(
        ScreenSlot(
            "01-format-chips.png", tallPhoneSize,
            content = { Feed(bakeryPrompt) { QuizQuestionCard(formatQuestion) } },
        ),
        ScreenSlot(
            "02-storyboard-plan.png", phoneSize,
            content = { Feed { Card(storyboard) } },
        ),
        ScreenSlot(
            "03-editing-a-scene.png", phoneSize,
            content = {
                Dictation(listening = false) {
                    // initialItem 1 is s2's index in scenes, so the list opens on the scene being
                    // edited.
                    Feed { Card(storyboard, editing = "s2", initialItem = 1) }
                }
            },
        ),
        ScreenSlot(
            "04-first-picture-check.png", phoneSize,
            content = { Feed { Card(anchorCheck) } },
        ),
        ScreenSlot(
            "05-complete.png", phoneSize,
            content = { Feed { Card(complete, savable = true) } },
        ),
        ScreenSlot(
            "06-partial-out-of-credits.png", phoneSize,
            content = { Feed { Card(partial, initialItem = 3, savable = true) } },
        ),
        ScreenSlot(
            "07-desktop-storyboard.png", desktopSize,
            content = { Feed { Card(storyboard) } },
        ),
        ScreenSlot(
            "08-large-text-storyboard.png", largeTextSize,
            content = { Feed { Card(storyboard) } },
        ),
        ScreenSlot(
            "09-desktop-drawing-3-of-6.png", desktopSize,
            content = { Feed { Card(drawing) } },
        ),
        ScreenSlot(
            "12-drag-reorder.png", phoneSize,
            content = { Feed { Card(storyboard, drag = "s1" to 0.6f) } },
        ),
        ScreenSlot(
            "13-swipe-delete-undo.png", phoneSize,
            // The second scene is already out of the plan and waiting on undo.
            content = {
                Feed {
                    // scenes minus scenes[1] drops s2 and leaves five scenes. deleted pairs s2
                    // with its former index 1.
                    Card(
                        storyboard.copy(plan = plan.copy(scenes = scenes - scenes[1])),
                        deleted = scenes[1] to 1,
                    )
                }
            },
        ),
        ScreenSlot(
            "10-dictating-the-story.png", phoneSize,
            content = {
                Dictation(listening = true) {
                    // The second positional argument is editing. It is "series.story", matching
                    // the text that Dictation sets when listening.
                    Feed { Card(storyboard, "series.story", story = dictationText) }
                }
            },
        ),
    )
}
