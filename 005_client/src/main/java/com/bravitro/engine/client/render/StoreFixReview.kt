@file:Suppress("MagicNumber")

package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.billing.purchase.FailureReason
import com.bravitro.engine.client.billing.purchase.PaywallPurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseProblem
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.PurchaseStore
import com.bravitro.engine.client.billing.purchase.RecoveryAction
import com.bravitro.engine.client.billing.purchase.otherAccountMessage
import com.bravitro.engine.client.billing.purchase.renewingPlan
import com.bravitro.engine.client.billing.purchase.testPurchaseMessage
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Review-only renders of the store-refusal fixes: real `PurchaseScreen`
 * composites, composed into an `ImageComposeScene` and written out as PNG.
 */
const val STORE_FIX_REVIEW_ID = "store-fix-review"

private val flavorTargets = listOf(Language.ENGLISH, Language.SPANISH)

private val darkModes = listOf(false, true)

private const val desktopWidth = 1280
private const val desktopHeight = 800
private const val phoneWidth = 393
private const val phoneHeight = 852
private const val renderDensity = 2f

/**
 * One review screen: its [name], its size in dp, the store [route] it stands for, the languages and dark modes it
 * renders in, and its paywall [state] (from the language's resolver and the flavor's display name).
 */
private class Scene(
    val name: String,
    val widthDp: Int,
    val heightDp: Int,
    val route: PurchaseStore,
    val languages: List<Language>,
    val darkModes: List<Boolean>,
    val state: (StringResolver, String) -> PurchaseState,
)

// The desktop paywalls render in both languages, light and dark; the phone
// paywall and every refusal scene render once, in English and light.
private val scenes = buildList {
    add(
        Scene(
            "desktop-paywall",
            desktopWidth,
            desktopHeight,
            PurchaseStore.WEB_CHECKOUT,
            flavorTargets,
            darkModes,
        ) { resolver, flavorDisplayName -> plainPaywall(resolver, flavorDisplayName) },
    )
    add(
        Scene(
            "desktop-top-up",
            desktopWidth,
            desktopHeight,
            PurchaseStore.WEB_CHECKOUT,
            flavorTargets,
            darkModes,
        ) { resolver, flavorDisplayName -> topUpPaywall(resolver, flavorDisplayName) },
    )
    add(
        Scene(
            "phone-paywall-ios",
            phoneWidth,
            phoneHeight,
            PurchaseStore.APP_STORE,
            listOf(Language.ENGLISH),
            listOf(false),
        ) { resolver, flavorDisplayName -> iosPaywall(resolver, flavorDisplayName) },
    )
    addAll(refusalScenes("test-purchase-refused", FailureReason.TEST_PURCHASE, ::testPurchaseMessage))
    addAll(refusalScenes("other-account-refused", FailureReason.OTHER_ACCOUNT, ::otherAccountMessage))
}

/** Builds the state of a refusal scene from the given [reason] and message [key]. */
private fun refusalStateFor(
    reason: FailureReason,
    key: UiString,
): (StringResolver, String) -> PurchaseState =
    { resolver, flavorDisplayName -> refusalPaywall(reason, key, resolver, flavorDisplayName) }

/** One refusal scene per store route, sized as desktop for web checkout and as phone otherwise. */
private fun refusalScenes(
    prefix: String,
    reason: FailureReason,
    keyFor: (PurchaseStore) -> UiString,
): List<Scene> =
    listOf(
        "ios" to PurchaseStore.APP_STORE,
        "android" to PurchaseStore.GOOGLE_PLAY,
        "desktop" to PurchaseStore.WEB_CHECKOUT,
    ).map { (label, route) ->
        val desktop = route == PurchaseStore.WEB_CHECKOUT
        Scene(
            "$prefix-$label",
            if (desktop) desktopWidth else phoneWidth,
            if (desktop) desktopHeight else phoneHeight,
            route,
            listOf(Language.ENGLISH),
            listOf(false),
            refusalStateFor(reason, keyFor(route)),
        )
    }

/**
 * Renders every scene to PNG under [outputDir]. Returns how many failed;
 * a failing scene is reported and the rest still render.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderStoreFixReview(outputDir: File): Int {
    // Use the in-memory preferences factory instead of the host's.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    outputDir.mkdirs()
    val spec = FlavorSpecPayload(SemVer("1.0.0"))
    val flavor = DesktopFlavor.load()
    var written = 0
    var failed = 0
    for (scene in scenes) {
        for (language in scene.languages) {
            for (darkTheme in scene.darkModes) {
                written++
                val file = File(
                    outputDir,
                    "%02d-%s-%s-%s.png".format(
                        written,
                        scene.name,
                        language.code,
                        if (darkTheme) "dark" else "light",
                    ),
                )
                runCatching {
                    LanguageSettings.setLanguage(language)
                    val resolver = resolver(spec.copyBundle)
                    val state = scene.state(resolver, flavor.displayName)
                    val dispatcher = QueueDispatcher()
                    // The paywall's actions: the no-server billing's flow, on this shot's dispatcher.
                    val extras = PaywallPurchaseController(ComponentFactory.defaultBillingConfig.createFlow(CoroutineScope(dispatcher), resolver), state)
                    val imageScene = ImageComposeScene(
                        width = (scene.widthDp * renderDensity).toInt(),
                        height = (scene.heightDp * renderDensity).toInt(),
                        density = Density(renderDensity, 1f),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                        content = {
                            StoreShotProviders(flavor, spec, language, LayoutDirection.Ltr, resolver, darkTheme) {
                                renderPurchaseScreen(
                                    state.toRequest(),
                                    extras,
                                    true,
                                    null,
                                    (state as? PurchaseState.Subscribed)?.let { remember { {} } },
                                    footer = {
                                        if (renewingPlan(state) != null) {
                                            PaywallLegalFooter(UiText.WRITER_PAYWALL_RENEWAL)
                                        }
                                    },
                                )
                            }
                        },
                    )
                    try {
                        val canvas = CaptureRenderer(imageScene, dispatcher)
                        canvas.settle(30)
                        PngWriter.write(canvas.capture(), file)
                    } finally {
                        imageScene.close()
                    }
                    println("[renderScreens] ${file.path}")
                }.onFailure { failure ->
                    failed++
                    System.err.println(
                        "[renderScreens] ${file.name}: FAILED ${failure::class.simpleName}: " +
                            "${failure.message}",
                    )
                }
            }
        }
    }
    println("[renderScreens] store fix review: ${written - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

/**
 * A refusal: the store wouldn't confirm, [reason] names it, and
 * [RecoveryAction.CHOOSE_AGAIN] offers the paywall again.
 */
private fun refusalPaywall(
    reason: FailureReason,
    key: UiString,
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState =
    PurchaseState.Failed(
        problem =
            PurchaseProblem(
                kind = reason,
                reason = resolver.resolve(key, flavorDisplayName),
                recovery = RecoveryAction.CHOOSE_AGAIN,
            ),
        offer = sampleProduct(),
        productId = sampleProduct().defaultProductId,
    )

/** The plan-selection surface. */
private fun plainPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState = PurchaseState.Choosing(offer = sampleProduct(), selectedProductId = sampleProduct().defaultProductId)

/** Rendered as the top-up sheet. */
private fun topUpPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState =
    PurchaseState.Subscribed(previewTopUpSummary, previewTopUpPlan)

private fun iosPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState = PurchaseState.Choosing(offer = sampleProduct(), selectedProductId = sampleProduct().defaultProductId)
