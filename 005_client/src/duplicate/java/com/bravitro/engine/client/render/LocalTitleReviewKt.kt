/*
 * Renders PNG screenshots of the chat index pane so that two titles made from the same prompt can
 * be compared side by side. renderLocalTitleReview builds both titles first. It then loops over
 * title, viewport and light or dark mode, which gives 2 × 2 × 2 = 8 cells. For each cell it builds
 * a fresh ImageComposeScene driven by a QueueDispatcher, draws reviewScreen inside
 * StoreShotProviders, and writes one frame through PngWriter. Process-wide settings (the
 * preferences factory and the accent) are set once, before the loop, and apply to every cell.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.session.SessionTitleFormatter
import com.bravitro.engine.client.hints.TitleGenerator
import com.bravitro.engine.client.render.assist.ReplySuggester
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer2
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Renders a throwaway review grid comparing two titles for the same new chat in the chat
 * index pane.
 *
 * Two rows over 2 viewports x 2 modes, same pane, same sessions:
 * - row 1: the title the engine's [SessionTitleFormatter] makes from the opening prompt.
 * - row 2: the title from [TitleGenerator.generateTitleText], with a [ReplySuggester] standing
 *   in for the model.
 */

const val localTitleKey = "local-title"

/** The phone and desktop sizes each title is rendered at. */
private val viewports = listOf(
    ReviewViewport(label = "phone", widthDp = 375, heightDp = 812, density = 2f),
    ReviewViewport(label = "desktop", widthDp = 1280, heightDp = 900, density = 1f),
)

@Composable
private fun reviewPanel(list: List<SessionSummary>) {
    val state = ChatListState.ReadyState(activeId = "review", sessions = list)
    ChatIndexPane(
        state,
        "chat-new",
        onOpen = ::onSummaryOpen,
        onDismiss = ::onDismiss,
        onClose = ::onClose,
        onRename = ::onSummaryRename,
        onDelete = ::onSummaryDelete,
        onPin = ::onSummaryPin,
    )
}

/**
 * The pane's callbacks are no-ops because each cell is a still image and nothing is ever clicked.
 */
private fun onSummaryOpen(summary: SessionSummary) {}

private fun onSummaryRename(summary: SessionSummary, title: String) {}

private fun onSummaryDelete(summary: SessionSummary) {}

private fun onSummaryPin(summary: SessionSummary, pinned: Boolean) {}

private fun onDismiss() {}

private fun onClose() {}

@Composable
private fun reviewScreen(payload: FlavorSpecPayload, resolver: StringResolver, dark: Boolean, list: List<SessionSummary>) {
    StoreShotProviders(
        flavorSpec = RootFactory.flavorSpec,
        payload = payload,
        language = Language.ENGLISH,
        direction = LayoutDirection.Ltr,
        resolver = resolver,
        isDark = dark,
    ) {
        reviewPanel(list)
    }
}

/**
 * Renders the review grid into [outputDir]. Returns the number of cells that failed to
 * render (0 on a clean run).
 */
fun renderLocalTitleReview(outputDir: File): Int {
    // Preferences choose their factory on first use, so this property must be set before
    // AppSettings is touched for the in-memory factory to apply.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    // copy keeps every other current setting and changes only the accent, so all cells share a
    // blue accent.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = AccentColor.Blue))
    outputDir.mkdirs()

    val payload = FlavorSpecPayload(version = SemVer("1.0.0"))
    // Both titles are made from the same opening prompt.
    val prompt = "Write a short letter to my landlord asking him to fix the heater in the bedroom before winter"
    // A null result stops the whole run here, before any cell is attempted, so it is not counted
    // in the failure total.
    val firstWords = SessionTitleFormatter.format(prompt)
        ?: error("Required value was null.")
    // runBlocking waits for the suspending generator; a null result throws before any rendering,
    // just like the other title.
    val localTitle = runBlocking {
        TitleGenerator.generateTitleText(
            prompt,
            ReplySuggester(),
        )
    } ?: error("the runner kept no title from the fake model's reply")
    val titles = listOf(
        "first-words" to firstWords,
        localTitleKey to localTitle,
    )
    // index counts every cell attempted, including failed ones, and numbers the file names; index
    // − failed is the number of files written.
    var index = 0
    var failed = 0
    for ((key, title) in titles) {
        for (viewport in viewports) {
            for (dark in listOf(false, true)) {
                index += 1
                // The loop order gives 01-first-words-light-phone.png for the first cell and
                // 08-local-title-dark-desktop.png for the eighth.
                val name = "%02d-%s-%s-%s.png".format(index, key, if (dark) "dark" else "light", viewport.label)
                val file = File(outputDir, name)
                try {
                    // The language is reset for every cell, so one failed cell cannot leave a
                    // different language set for the next.
                    LanguageSettings.setLanguage(Language.ENGLISH)
                    val resolver = resolver(payload.copyBundle)
                    val dispatcher = QueueDispatcher()
                    // Pixel size is dp × density, truncated: the phone is 750×1624 and the desktop
                    // is 1280×900.
                    val widthPx = (viewport.widthDp * viewport.density).toInt()
                    val heightPx = (viewport.heightDp * viewport.density).toInt()
                    // The chat under review is listed first, with two fixed neighbours so its
                    // title is seen in context.
                    val list = listOf(
                        MemoryReviewRenderer.createSession("chat-new", title),
                        MemoryReviewRenderer.createSession("chat-2", "How to store basil"),
                        MemoryReviewRenderer.createSession("chat-3", "Plan a week of dinners"),
                    )
                    // The scene runs its coroutines on the cell's own dispatcher, which
                    // StoreShotRenderer2 then steps through.
                    val scene = ImageComposeScene(
                        widthPx,
                        heightPx,
                        density = Density(viewport.density),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        reviewScreen(payload, resolver, dark, list)
                    }
                    // The inner finally closes the scene even if rendering or writing throws; the
                    // exception still reaches the outer catch.
                    try {
                        val renderer = StoreShotRenderer2(scene, dispatcher)
                        renderer.advanceFrames()
                        val pixels = renderer.renderFrame()
                        PngWriter.write(pixels, file)
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${file.path}")
                } catch (throwable: Throwable) {
                    // Any Throwable marks only this cell as failed, and the loop moves on to the
                    // remaining cells.
                    failed += 1
                    System.err.println("[renderScreens] ${file.name}: FAILED ${throwable::class.simpleName}: ${throwable.message}")
                    throwable.printStackTrace()
                }
            }
        }
    }
    // The written count is derived as index − failed rather than counted directly.
    println("[renderScreens] local title review: ${index - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}
