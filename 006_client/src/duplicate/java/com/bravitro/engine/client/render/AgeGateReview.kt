/*
 * Renders the sign-in screen to PNG files for every pairing of two locales, each sign-in scenario
 * and four screen specs. Each screen gets its own coroutine scope, fixture auth manager and
 * CaptureDispatcher, and the dispatcher is shared by the ImageComposeScene and the
 * StoreSceneDriver that drives it. The driver polls until the email field appears, replays the
 * scenario's steps, optionally taps the age confirmation, then captures. The composable chain
 * deviceFrame → withAuthProviders → reviewScreen wraps signInScreen in the store-shot and settings
 * providers.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.locale.Locale2
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreSceneDriver
import com.bravitro.engine.client.render.storeshots.storeShotProviders
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.signInScreen
import com.bravitro.engine.client.settingsLocal
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.createStringResolver
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.File

/** Name of this review; also used for the fixture auth manager's identifiers. */
const val screenTag = "age-gate-review"

/** Device sizes and font scales each screen is captured at. */
private val screenSpecs: List<ScreenSpec> = listOf(
    ScreenSpec("360x800-s1.0", 360, 800, 1.0f),
    ScreenSpec("360x800-s2.0", 360, 800, 2.0f),
    ScreenSpec("320x640-s1.0", 320, 640, 1.0f),
    ScreenSpec("320x640-s2.0", 320, 640, 2.0f),
)

/** Pixels per dp the scene renders at. */
private const val densityScale = 2.0f

/** Poll interval while waiting for the sign-in screen to leave its launch state. */
private const val pollIntervalMs = 50L

/** Number of polls before the screen is given up as failed. */
private const val maxPollAttempts = 100

/**
 * Renders the sign-in age gate for every locale, scenario and screen spec into [outputDir], named
 * `<NN>-<scenario>-<spec>-<locale code>.png`. A failed screen is reported and skipped.
 *
 * Returns the number of failed screens.
 */
fun renderAgeGateReview(outputDir: File): Int {
    // Back every Settings() with the render-time preferences factory.
    System.setProperty("java.util.prefs.PreferencesFactory", PreferencesFactoryImpl::class.java.name)
    // mkdirs also creates missing parents, and an existing directory is left as is.
    outputDir.mkdirs()
    // One payload, and so one copy bundle, is shared by every screen.
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    var written = 0
    var failed = 0
    for (variant in listOf(Locale2.PRIMARY, Locale2.SECONDARY)) {
        for (scenario in SignInScenario.entries) {
            for (spec in screenSpecs) {
                // The counter is bumped before formatting, so the first file is numbered 01. It
                // counts attempted screens, failures included.
                written++
                val outFile = File(outputDir, "%02d-%s-%s-%s.png".format(written, scenario.slug, spec.screenId, variant.code),)
                // A fresh SupervisorJob scope per screen keeps one auth manager's coroutines from
                // outliving its screen; it is cancelled after runCatching whether the screen
                // passed or failed.
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
                // runCatching catches any Throwable, including the check failure below, so one bad
                // screen is counted and the loop moves on.
                runCatching {
                    // Clear the confirmed age so every screen starts from an unconfirmed state.
                    SettingsStore("engine", Settings()).remove("sign_in.age_confirmed_age")
                    // Select the locale under review.
                    AppSettings.setLocale(variant)
                    val resolver = createStringResolver(payload.copyBundle)
                    val authManager = SupabaseAuthManager(
                        "https://fixture.invalid",
                        screenTag,
                        scope,
                        screenTag,
                    )
                    // The same dispatcher is the scene's coroutine context and the driver's, so
                    // the driver's advances run the scene's coroutines.
                    val store = CaptureDispatcher()
                    // Pixel size is dp times densityScale, so a 360x800 spec renders at 720x1600.
                    val width = (spec.widthDp * densityScale).toInt()
                    val height = (spec.heightDp * densityScale).toInt()
                    // Density's second argument is the font scale, so a spec's density field sets
                    // the font scale and not the pixel density.
                    val scene = ImageComposeScene(
                        width = width,
                        height = height,
                        density = Density(densityScale, spec.density),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = store,
                        content = { deviceFrame(payload, variant, resolver, authManager) },
                    )
                    try {
                        val renderer = StoreSceneDriver(scene, store)
                        var attempts = 0
                        // Rendering waits until the email field's node exists. Each poll sleeps 50
                        // ms and then advances the scene by 10.
                        while (renderer.findNode("engine.sign_in.email") == null) {
                            // attempts runs 0 to 99 through the check, so at most 100 polls pass
                            // before the 101st throws and fails the screen.
                            check(attempts++ < maxPollAttempts) { "sign-in never left its launch state" }
                            Thread.sleep(pollIntervalMs)
                            renderer.advance(10)
                        }
                        for (command in scenario.steps) {
                            // Only in the provider-asks scenario is each step also tapped as a
                            // node tag and settled before being sent as a command.
                            if (scenario == SignInScenario.SIGN_IN_PROVIDER_ASKS) {
                                renderer.tap(command)
                                renderer.advance(30)
                            }
                            renderer.command(command)
                            // Let each command's recomposition settle before the next one.
                            renderer.advance(30)
                        }
                        // At font scales above 1, confirm the age before capturing, except in the provider-asks scenario.
                        if (spec.density > 1.0f && scenario != SignInScenario.SIGN_IN_PROVIDER_ASKS) {
                            // With fonts at scale 2.0 this tap happens after the scenario steps
                            // and before the capture.
                            renderer.tap("engine.sign_in.age_confirm")
                            renderer.advance(30)
                        }
                        val image = renderer.capture()
                        writePng(image, outFile)
                    } finally { scene.close() }
                    // Reached only when capture and write both succeeded.
                    println("[renderScreens] ${outFile.path}")
                }.onFailure { t ->
                    failed++
                    System.err.println("[renderScreens] ${outFile.name}: FAILED ${t::class.simpleName}: ${t.message}")
                }
                // Cancel the per-screen scope once the screen is done.
                scope.cancel()
            }
        }
    }
    // written minus failed gives the number of files actually produced.
    println("[renderScreens] age gate review: ${written - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

@Composable
private fun reviewScreen(authManager: SupabaseAuthManager) {
    // The sign-in screen is given an empty lambda as its second argument.
    signInScreen(authManager, {})
}

// Turn on the Google and Apple sign-in flags for the review screen.
@Composable
private fun withAuthProviders(authManager: SupabaseAuthManager) {
    // The settings map is provided only around this screen, so both provider flags read true
    // inside it.
    CompositionLocalProvider(
        settingsLocal provides mapOf(
            "auth.google" to true,
            "auth.apple" to true,
        ),
    ) {
        reviewScreen(authManager)
    }
}

// Wraps the review screen in the store-shot providers for the given payload, locale and strings.
@Composable
private fun deviceFrame(
    payload: FlavorSpecPayload,
    variant: Locale2,
    resolver: StringResolver,
    authManager: SupabaseAuthManager,
) {
    // The Ltr direction passed here matches the scene's layout direction.
    storeShotProviders(
        ComponentFactory.flavorSpec,
        payload,
        variant,
        LayoutDirection.Ltr,
        resolver,
        false,
    ) { withAuthProviders(authManager) }
}
