package com.bravitro.engine.client.render

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private const val FLOW_ID = "age-gate-review"

// ── The size matrix ─────────────────────────────────────────────────────────────
// Two portrait phone sizes × two font scales. Rendered at [DENSITY], so each PNG is
// widthDp*2 x heightDp*2.
private val SIZES = listOf(
    AccessibleDisplayProfile("360x800-s1.0", widthDp = 360, heightDp = 800, fontScale = 1f),
    AccessibleDisplayProfile("360x800-s2.0", widthDp = 360, heightDp = 800, fontScale = 2f),
    AccessibleDisplayProfile("320x640-s1.0", widthDp = 320, heightDp = 640, fontScale = 1f),
    AccessibleDisplayProfile("320x640-s2.0", widthDp = 320, heightDp = 640, fontScale = 2f),
)

private const val DENSITY = 2f

// Polling budget while waiting for the sign-in sheet to appear.
private const val POLL_DELAY_MS = 50L
private const val MAX_POLLS = 100

@OptIn(ExperimentalComposeUiApi::class)
internal object AgeGateReview {
/**
 * Renders the sign-in sheet to [directory], one PNG per (language, step, size).
 *
 * Returns the number of failed renders; every failure is logged before returning.
 */
fun renderScreens(directory: File): Int {
    // Preferences go to an in-memory factory, so renders leave no stored state behind on the host
    // machine between runs.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    directory.mkdirs()

    val payload = FlavorSpecPayload(version = SemVer("1.0.0"))
    // Each loop over 2 languages, 5 steps and 4 sizes yields 40 cells in total.
    var total = 0
    var failures = 0

    for (language in listOf(Language.PRIMARY, Language.SECONDARY)) {
        for (step in SignInStep2.entries) {
            for (size in SIZES) {
                // The counter is bumped before the name is built, so file numbers start at 01 and
                // keep the output sorted in render order across languages.
                total++
                val target = File(
                    directory,
                    "%02d-%s-%s-%s.png".format(total, step.slug, size.id, language.code),
                )

                // A fresh scope per render, cancelled once the render is done.
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
                // A failure in one cell is caught here and counted, so the remaining cells still
                // render and the loop always finishes.
                val outcome = runCatching {
                    // Clear the stored age confirmation so every render starts from the
                    // same state.
                    SettingsStore("engine", Settings()).remove("sign_in.age_confirmed")
                    LanguageSettings.setLanguage(language)
                    val effort = resolver(payload.copyBundle, language)
                    val auth = AuthManager(
                        supabaseUrl = "https://fixture.invalid",
                        publishableKey = FLOW_ID,
                        scope = scope,
                        flavorId = FLOW_ID,
                    )
                    val dispatcher = QueueDispatcher()

                    // Off-screen scene, no window.
                    val scene = ImageComposeScene(
                        width = (size.widthDp * DENSITY).toInt(),
                        height = (size.heightDp * DENSITY).toInt(),
                        density = Density(DENSITY, size.fontScale),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        // Layout direction is fixed to left-to-right here and on the scene, for
                        // both languages.
                        StoreShotProviders(
                            flavorSpec = DesktopFlavor.load(),
                            payload = payload,
                            language = language,
                            layoutDirection = LayoutDirection.Ltr,
                            catalog = effort,
                            false,
                        ) {
                            // Both sign-in providers switched on for the review.
                            CompositionLocalProvider(
                                LocalFeatureFlags provides mapOf("auth.google" to true, "auth.apple" to true),
                            ) {
                                // Remembered so the dismiss callback stays the same instance
                                // across recompositions.
                                val dismiss = remember { {} }
                                SignInScreen(auth, dismiss)
                            }
                        }
                    }

                    // The scene is closed even when polling or a tap throws, before the failure is
                    // recorded.
                    try {
                        val renderer = CaptureRenderer(scene = scene, dispatcher = dispatcher)

                        // Wait until the email field is laid out, advancing frames
                        // between polls.
                        var polls = 0
                        // The email field's tag doubles as the marker that the sheet has finished
                        // launching.
                        while (renderer.boundsOfTag("engine.sign_in.email") == null) {
                            // Gives up after 100 polls of 50 ms plus ten frames each, about five
                            // seconds of sleep; the check throws and the cell counts as failed.
                            check(polls++ < MAX_POLLS) { "sign-in never left its launch state" }
                            Thread.sleep(POLL_DELAY_MS)
                            renderer.settle(10)
                        }

                        for (tag in step.path) {
                            // The provider step scrolls each tag into view before
                            // tapping it.
                            if (step == SignInStep2.SIGN_IN_PROVIDER_ASKS) {
                                renderer.scrollToAnchor(tag)
                                renderer.settle(30)
                            }
                            renderer.clickTag(tag)
                            renderer.settle(30)
                        }

                        // At larger font scales, scroll the age confirmation row into view.
                        if (size.fontScale > 1f && step != SignInStep2.SIGN_IN_PROVIDER_ASKS) {
                            renderer.scrollToAnchor("engine.sign_in.age_confirm")
                            renderer.settle(30)
                        }

                        PngWriter.write(renderer.capture(), target)
                    } finally {
                        scene.close()
                    }
                    // Only printed when the PNG was written, because any throw above skips this
                    // line.
                    println("[renderScreens] ${target.path}")
                }

                val failure = outcome.exceptionOrNull()
                if (failure != null) {
                    failures++
                    System.err.println(
                        "[renderScreens] ${target.name}: FAILED ${failure::class.simpleName}: ${failure.message}",
                    )
                }
                // Cancelled on both the success and the failure path.
                scope.cancel()
            }
        }
    }

    // Written count is derived, e.g. 40 cells with 3 failures reports 37 written.
    val summary = "[renderScreens] age gate review: ${total - failures} written, $failures failed → ${directory.absolutePath}"
    println(summary)
    return failures
}
}
