@file:Suppress("MagicNumber")

package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.billing.purchase.FailureReason
import com.bravitro.engine.client.billing.purchase.PurchaseProblem
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.RecoveryAction
import com.bravitro.engine.client.billing.purchase.RefundRoute
import com.bravitro.engine.client.billing.purchase.otherAccountRefusalKey
import com.bravitro.engine.client.billing.purchase.renewingPlan
import com.bravitro.engine.client.billing.purchase.testPurchaseRefusalKey
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.PurchaseScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.stringResolver
import java.io.File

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

// The desktop paywalls render in both languages, light and dark; the phone
// paywall and every refusal scene render once, in English and light.
private val scenes = buildList {
    add(
        Scene(
            "desktop-paywall",
            desktopWidth,
            desktopHeight,
            RefundRoute.WEB_CHECKOUT,
            flavorTargets,
            darkModes,
        ) { resolver, flavorDisplayName -> plainPaywall(resolver, flavorDisplayName) },
    )
    add(
        Scene(
            "desktop-top-up",
            desktopWidth,
            desktopHeight,
            RefundRoute.WEB_CHECKOUT,
            flavorTargets,
            darkModes,
        ) { resolver, flavorDisplayName -> topUpPaywall(resolver, flavorDisplayName) },
    )
    add(
        Scene(
            "phone-paywall-ios",
            phoneWidth,
            phoneHeight,
            RefundRoute.APP_STORE,
            listOf(Language.ENGLISH),
            listOf(false),
        ) { resolver, flavorDisplayName -> iosPaywall(resolver, flavorDisplayName) },
    )
    addAll(refusalScenes("test-purchase-refused", FailureReason.TEST_PURCHASE, ::testPurchaseRefusalKey))
    addAll(refusalScenes("other-account-refused", FailureReason.OTHER_ACCOUNT, ::otherAccountRefusalKey))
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
    keyFor: (RefundRoute) -> UiString,
): List<Scene> =
    listOf(
        "ios" to RefundRoute.APP_STORE,
        "android" to RefundRoute.GOOGLE_PLAY,
        "desktop" to RefundRoute.WEB_CHECKOUT,
    ).map { (label, route) ->
        val desktop = route == RefundRoute.WEB_CHECKOUT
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
                        language.platformTag,
                        if (darkTheme) "dark" else "light",
                    ),
                )
                runCatching {
                    LanguageSettings.setLanguage(language)
                    val resolver = stringResolver(spec.copyBundle)
                    val extras = PurchaseFlowModel(scene.route, flavor.displayName)
                    val state = scene.state(resolver, flavor.displayName)
                    val dispatcher = QueueDispatcher()
                    val imageScene = ImageComposeScene(
                        width = (scene.widthDp * renderDensity).toInt(),
                        height = (scene.heightDp * renderDensity).toInt(),
                        density = Density(renderDensity, 1f),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                        content = {
                            StoreShotProviders(flavor, spec, language, LayoutDirection.Ltr, resolver, darkTheme) {
                                PurchaseScreen(
                                    state,
                                    extras,
                                    true,
                                    null,
                                    (state as? PurchaseState.Subscribed)?.let { remember { {} } },
                                    footer = {
                                        if (renewingPlan(state) != null) {
                                            PaywallLegalFooter(UiString.WRITER_PAYWALL_RENEWAL)
                                        }
                                    },
                                    onClose = remember { {} },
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
        fault =
            PurchaseProblem(
                reason = reason,
                message = resolver.localize(key, flavorDisplayName),
                fix = RecoveryAction.CHOOSE_AGAIN,
            ),
        tiers = previewPlans,
        selected = previewPlans.defaultPlan,
    )

/** The plan-selection surface. */
private fun plainPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState = PurchaseState.Choosing(tiers = previewPlans, selected = previewPlans.defaultPlan)

/** Rendered as the top-up sheet. */
private fun topUpPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState =
    PurchaseState.Subscribed(previewTopUpSummary, previewTopUpPlan)

private fun iosPaywall(
    resolver: StringResolver,
    flavorDisplayName: String,
): PurchaseState = PurchaseState.Choosing(tiers = previewPlans, selected = previewPlans.defaultPlan)
