/*
 * Draws each onboarding review step in each of four screen variants offscreen and saves the result
 * as a numbered PNG. renderScreens walks buildFlowSteps, and for each pair it sets the language,
 * builds a resolver, a per-frame coroutine scope and the step's content, then hosts that content
 * in an ImageComposeScene wrapped by renderFlavorCapture and renderLocalized. The step builders
 * seed state before composition through prepareSettings, fixture auth, billing and component
 * objects. AppSettings, LanguageSettings and a JVM system property are global state changed along
 * the way, so frames run one after another. A failing frame is reported and counted while the run
 * goes on.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DaemonBinding
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.MarkLayout
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.client.LocalPlaceholderPainter
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.backdrop.LocalMarkLayout
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.privacy.PictureConsentManager
import com.bravitro.engine.client.privacy.PicturesChoiceSheet
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.daily.DailyPictureComponent
import com.bravitro.engine.client.screens.daily.DailyPictureScreen
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.client.screens.onboarding.OnboardingComponent
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.russhwolf.settings.Settings
import java.io.File
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow

// Renders the onboarding flow screens for review: one PNG per flow step and screen variant.
private const val FLOW_ID: String = "onboarding-flow-review"

/**
 * Passed to CaptureRenderer.settle, so each scene advances this many frames before its pixels are
 * read.
 */
private const val captureFrames: Int = 40

/**
 * Screen variants: English light phone, English dark phone, Russian dark phone and English light desktop.
 */
private val screenVariants: List<LayoutSpec> =
    listOf(
        LayoutSpec(key = "en-light-phone", direction = Language.ENGLISH, dark = false, width = 375, height = 812, scale = 2f),
        LayoutSpec(key = "en-dark-phone", direction = Language.ENGLISH, dark = true, width = 375, height = 812, scale = 2f),
        LayoutSpec(key = "ru-dark-phone", direction = Language.RUSSIAN, dark = true, width = 375, height = 812, scale = 2f),
        LayoutSpec(key = "en-light-desktop", direction = Language.ENGLISH, dark = false, width = 1280, height = 860, scale = 1f),
    )

/**
 * Gives a step a SettingsStore whose onboarding first task is either absent or exactly the given
 * task.
 */
private fun prepareSettings(
    resolver: StringResolver,
    task: FirstTask?,
): SettingsStore {
    val settings = SettingsStore("engine", Settings())
    // The three keys are removed even when a task is passed, so a null task leaves no first task,
    // draft or confirmed age in this store.
    settings.remove("onboarding.first_task")
    settings.remove("onboarding.first_task.draft")
    settings.remove("sign_in.age_confirmed_age")
    if (task != null) {
        // The saved draft is the starter text resolved in the current language and trimmed, the
        // same text buildFirstChatStep uses as its request.
        FirstTask.save(settings, task, resolver.resolve(task.starterText).trim())
    }
    return settings
}

/** The onboarding steps, followed by the request and result screens. */
private fun buildFlowSteps(): List<ScreenEntry> =
    listOf("pages", "sources", "task", "request")
        .map { name ->
            ScreenEntry("onboarding-$name") { r, cs -> stepContentFor(name, r, cs) }
        } +
        ScreenEntry("create-account-request-kept") { r, cs -> buildAuthStep(r, cs) } +
        ScreenEntry("first-chat-request-unsent") { r, cs -> buildFirstChatStep(r, cs) } +
        ScreenEntry("todays-picture-request") { r, cs -> buildPictureStep(r, cs) } +
        ScreenEntry("themes-after-result") { r, cs -> buildThemesStep(r, cs) }

/**
 * Holds the public entry point; the step builders and composables it uses are file-private.
 */
object OnboardingFlowReview {
/**
 * Renders every onboarding screen variant; returns the per-frame failure count.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderScreens(outputDir: File): Int {
    // java.util.prefs goes through the render's own preferences factory.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // Start from the saved reading state with its zoom cleared.
    AppSettings.applySettings(AppSettings.state.value.copy(scale = 100))
    // The result of mkdirs is not checked; a directory that cannot be made shows up later as
    // failing PNG writes.
    outputDir.mkdirs()
    // The flavor spec is loaded once and shared by every frame's renderFlavorCapture.
    val spec = DesktopFlavor.load()
    // The payload's copyBundle feeds the resolver built for each frame.
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    val onlyEnv = System.getProperty("renderFrames")
    // For example, "dark, ,desktop" gives ["dark", "desktop"]. A property that is set but holds
    // only blanks or commas gives an empty list, and then every frame is skipped.
    val only = onlyEnv?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
    // index counts every step and variant pair, skipped ones included, so a frame keeps its number
    // under any filter: the second variant of the second step is always
    // 06-onboarding-sources-en-dark-phone.png.
    var index = 0
    var failCount = 0
    var writeCount = 0
    buildFlowSteps().forEach { step ->
        // One render per screen variant; a failing frame is counted and the loop goes on.
        screenVariants.forEach { variant ->
            index++
            val name = "%02d-%s-%s.png".format(index, step.name, variant.key)
            val fileOut = File(outputDir, name)
            // With a renderFrames filter, skip frames whose file name contains none of its tokens.
            if (only != null && only.none { token -> name.contains(token) }) {
                return@forEach
            }
            runCatching {
                // The language is set before the resolver and the step content are built for this
                // frame.
                LanguageSettings.setLanguage(variant.direction)
                val resolver = resolver(payload.copyBundle)
                // One dispatcher serves as the scene's coroutine context and is also handed to
                // CaptureRenderer, which drives it while settling.
                val dispatcher = QueueDispatcher()
                // A fresh scope per frame holds work started by the step builders. The
                // SupervisorJob keeps one failed child from cancelling the others, and the scope
                // is cancelled in the finally block.
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
                // The step content is built here, outside composition, so settings seeding and
                // component setup happen before the scene exists.
                val content = step.content(resolver, scope)
                // The pixel size is the logical size times scale: a phone variant is 750 by 1624
                // and the desktop variant 1280 by 860, with the density matching the scale.
                val scene =
                    ImageComposeScene(
                        width = (variant.width * variant.scale).toInt(),
                        height = (variant.height * variant.scale).toInt(),
                        density = Density(variant.scale),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) { renderFlavorCapture(spec, payload, variant, resolver, content) }
                // finally closes the scene and cancels the scope even when settling, capture or
                // writing throws. The exception still reaches onFailure.
                try {
                    val captureRenderer = CaptureRenderer(scene, dispatcher)
                    captureRenderer.settle(captureFrames)
                    PngWriter.write(captureRenderer.capture(), fileOut)
                    // Counted only after the PNG is written, so writeCount plus failCount equals
                    // the frames that were not filtered out.
                    writeCount++
                } finally {
                    scene.close()
                    scope.cancel()
                }
                println("[renderScreens] ${fileOut.path}")
            }.onFailure { e ->
                failCount++
                System.err.println("[renderScreens] ${fileOut.name}: FAILED ${e::class.simpleName}: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    println("[renderScreens] onboarding flow review: $writeCount written, $failCount failed → ${outputDir.absolutePath}")
    // Zero means every frame that was attempted was written.
    return failCount
}
}

/**
 * Finds the step's position in ComponentFactory.screenNames and has runSteps build the component
 * eagerly, before any scene exists.
 */
private fun stepContentFor(
    name: String,
    resolver: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    // The onboarding component advanced to the step with this name.
    val component =
        ComponentFactory.runSteps(ComponentFactory.screenNames.indexOf(name))
    return { renderStepWrapper(component) }
}

/** An onboarding step under the app mark: the flavor's fallback image stands in where no mark layout draws. */
@Composable
internal fun OnboardingStepFrame(content: @Composable () -> Unit) {
    // Everything composed inside content reads ComponentFactory.fallbackImage from
    // LocalPlaceholderPainter.
    CompositionLocalProvider(LocalPlaceholderPainter provides ComponentFactory.fallbackImage, content = content)
}

@Composable
private fun renderStepWrapper(component: OnboardingComponent) {
    OnboardingStepFrame { renderStepContent(component) }
}

@Composable
private fun renderStepContent(component: OnboardingComponent) {
    OnboardingScreen(component)
}

private fun noOpAction() {}

// Sign-in screen against a fixture auth manager, with the first task seeded.
private fun buildAuthStep(
    resolver: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    // Seeds the Reviews first task so the sign-in screen is drawn with a request already kept.
    prepareSettings(resolver, FirstTask.Reviews)
    // The manager points at a fixture URL and runs on the frame's scope, which renderScreens
    // cancels once the frame is captured.
    val auth = AuthManager("https://fixture.invalid", "onboarding-flow-review", scope, "onboarding-flow-review")
    return { renderAuthStep(auth) }
}

@Composable
private fun renderAuthStep(auth: AuthManager) {
    SignInScreen(auth = auth, onSignedIn = ::noOpAction)
}

// First chat with the starter prompt, using the default store-shot command.
private fun buildFirstChatStep(
    resolver: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    // The request text repeats the Reviews starter text that prepareSettings would save, resolved
    // and trimmed the same way.
    val fixture =
        StoreFixture(
            sessionId = "onboarding-first-chat",
            requestText = resolver.resolve(FirstTask.Reviews.starterText).trim(),
        )
    val commands = defaultCommands()
    // first throws when no command is marked default, and renderScreens then counts the frame as
    // failed.
    val command = commands.first { cassetteCommand -> cassetteCommand.isDefault }
    // The default command's name becomes the initial prompt of the fixture session.
    val component =
        FixtureStepState(
            fixture = fixture,
            stringResolver = resolver,
            commands = commands,
            initialPrompt = command.name,
        )
    return { renderFixtureWrapper(component) }
}

@Composable
private fun renderFixtureWrapper(component: FixtureStepState) {
    // LocalWideLayout is off for this capture.
    CompositionLocalProvider(LocalWideLayout provides false) { renderFixtureContent(component) }
}

@Composable
private fun renderFixtureContent(component: FixtureStepState) {
    // The screen gets the fixture session's view model and command; back does nothing.
    SessionDetailScreen(component.session.viewModel, component.session.command, onBack = ::noOpDismiss)
}

private fun noOpDismiss() {}

// Daily picture screen with a day-long signed-in state, a fixture daemon and a no-op entitlement refresh.
private fun buildPictureStep(
    resolver: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    prepareSettings(resolver, FirstTask.Picture)
    // The moment the step is built; the signed-in state below expires one day after it.
    val fixedClock = Clock.System.now()
    // A signed-in auth state in a flow, shared by the account store and the purchase coordinator.
    val repeatTally = MutableStateFlow(AuthState.SignedIn("jwt", "onboarding-flow", fixedClock + 1.days))
    // A copy of the desktop flavor with its own id and its daemon bound to a fixture URL.
    val reviewFlavorSpec = DesktopFlavor.load().copy(id = "onboarding-flow-review", daemonBinding = DaemonBinding(baseUrl = "https://fixture.invalid"))
    val repeatTally2 = AccountStateStore(reviewFlavorSpec, repeatTally)
    // The two-argument callback ignores both arguments and does nothing.
    val repeatCoordinator = PurchaseCoordinator(repeatTally2, repeatTally) { _, _ -> }
    // The purchase flow's SettingsStore wraps the account store's settings.
    val repeatTally3 = PurchaseFlowFactory.create(reviewFlavorSpec, repeatCoordinator, SettingsStore("engine", repeatTally2.settings))
    val captureLifecycle = LifecycleRegistry()
    // resume moves the registry through create and start to resumed before the component is built
    // on it.
    captureLifecycle.resume()
    val context: ComponentContext = DefaultComponentContext(captureLifecycle)
    val mediaRecord = MediaGenerationRecord()
    // The resolver is passed as resources and the media record as strings.
    val component = DailyPictureComponent(
        componentContext = context,
        rpcClient = repeatTally2,
        billingPurchase = repeatTally3,
        resources = resolver,
        strings = mediaRecord,
    )
    return { renderThemeStep(component) }
}

@Composable
private fun renderThemeStep(component: DailyPictureComponent) {
    // See-plans does nothing during capture.
    DailyPictureScreen(component = component, onSeePlans = ::noOpSelect)
}

private fun buildThemesStep(
    resolver: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    // Start from the saved reading state with its zoom cleared.
    AppSettings.applySettings(AppSettings.state.value.copy(scale = 100))
    // The content comes from OnboardingFlowReviewSingletons and is not built here.
    return OnboardingFlowReviewSingletons.onboardingFlowLambda
}

private fun noOpSelect() {}

@Composable
private fun renderChild(content: @Composable () -> Unit) {
    content()
}

@Composable
private fun renderLocalized(content: @Composable () -> Unit) {
    // A mark layout from a fixed key is provided to everything composed below it.
    val layout = MarkLayout.from("kvinta")
    CompositionLocalProvider(LocalMarkLayout provides layout) {
        renderChild(content)
    }
}

@Composable
private fun renderFlavorCapture(
    spec: ClientFlavorSpec,
    payload: FlavorSpecPayload,
    variant: LayoutSpec,
    resolver: StringResolver,
    content: @Composable () -> Unit,
) {
    // The direction is always left to right, while the language and dark theme come from the
    // variant.
    StoreShotProviders(
        flavorSpec = spec,
        payload = payload,
        language = variant.direction,
        layoutDirection = LayoutDirection.Ltr,
        catalog = resolver,
        dark = variant.dark,
        content = { renderLocalized(content) },
    )
}

/**
 * remember keeps a single Pictures choice across recompositions, and the chooser is backed by a
 * fresh SettingsStore. The LaunchedEffect is keyed on that instance, so requestChoice runs once
 * per composition of the frame. (Moved from the waiting OnboardingReview.kt, whose board shares it
 * with the privacy review: the Pictures choice is the PictureConsentManager the account offers,
 * drawn by its PicturesChoiceSheet.)
 */
@Composable
fun PicturesChoiceFrame() {
    val renderUser = "reader"
    val chooser = remember {
        PictureConsentManager(SettingsStore("engine", Settings()), { renderUser }, offered = true)
    }
    // runCatching swallows any failure from requestChoice, so the frame still composes and can be
    // captured.
    LaunchedEffect(chooser) { runCatching { chooser.requestChoice(renderUser) } }
    // Composed before the sheet, as a sibling in the caller's layout.
    Box(Modifier.fillMaxSize())
    // The sheet reads the remembered chooser; its second argument does nothing.
    PicturesChoiceSheet(chooser, {})
}
