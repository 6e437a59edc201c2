/*
 * Renders a fixed set of purchase screens to PNG files for review. SCREENS lists four hand-written
 * PlanCard entries, followed by six refusal cards from buildPlatformScreens (two issues times
 * three stores). Each card carries a footprint, a store type, locales, dark-mode flags and a
 * factory that builds its PurchaseRequest. renderStoreFixReview loops over cards, then locales,
 * then flags, in that order, numbering captures in sequence. For each capture it applies the
 * locale, resolves the strings bundle, composes the screen offscreen at 2× density and writes a
 * PNG. A failed capture is logged and counted, and the remaining captures still run.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.locale.Locale2
import com.bravitro.engine.client.billing.purchase.PurchaseDetails
import com.bravitro.engine.client.billing.purchase.PurchaseIssue
import com.bravitro.engine.client.billing.purchase.PurchaseRecoveryAction
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.RefundRoute
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.findSelection
import com.bravitro.engine.client.billing.purchase.otherAccountRefusalKey
import com.bravitro.engine.client.billing.purchase.testPurchaseRefusalKey
import com.bravitro.engine.client.render.flavor.ReviewFlavor
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.storeShotProviders
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.StringKey
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.bundleResolver
import java.io.File

const val STORE_FIX_REVIEW_ID: String = "store-fix-review"

// ------- Device footprints + screenshot pixel density -------------------------------------------

private const val DESKTOP_WIDTH = 1280
/**
 * Desktop footprint in dp. It is used by the desktop paywall, top-up, browser and desktop refusal
 * cards, and captures at 2560×1600 pixels.
 */
private const val DESKTOP_HEIGHT = 800
/**
 * Phone footprint in dp. It is used by the iOS paywall and the iOS/Android refusal cards, and 393
 * becomes 786 pixels at 2× density.
 */
private const val PHONE_WIDTH = 393
private const val PHONE_HEIGHT = 852

/**
 * Rendering scale handed to the scene via `Density(scale)`. Independent of the device footprint
 * above; captures land at 2× the logical footprint (2560×1600 for desktop, 786×1704 for phone).
 */
private const val SCREENSHOT_DENSITY = 2f

/**
 * Locales the desktop and browser screens are captured in. Each capture applies its locale
 * through [AppSettings] before resolving the strings bundle.
 */
private val BUNDLE_KINDS = listOf(Locale2.PRIMARY, Locale2.SECONDARY)

/**
 * false gives the "light" file suffix and true gives "dark". Only the two desktop cards use both;
 * every other card passes listOf(false), so it is captured light only.
 */
private val DARK_MODE_OPTIONS = listOf(false, true)

// ------- State factories ------------------------------------------------------------------------

private fun buildDefaultState(
    bundle: StringResolver,
    @Suppress("UNUSED_PARAMETER") appName: String,
): PurchaseRequest =
    PurchaseRequest.Builder(
        selection = primaryAction(),
        primaryLabel = primaryAction().label(),
    )

/**
 * The message is formatted from messageKey with the app name as its argument, in whatever locale
 * the bundle was resolved for. primaryAction() is called separately for the selection and for the
 * label.
 */
private fun buildRefusalState(
    code: PurchaseIssue,
    messageKey: StringKey,
    bundle: StringResolver,
    appName: String,
): PurchaseRequest = PurchaseRequest.Pending(
    details = PurchaseDetails(
        issue = code,
        message = bundle.format(messageKey, appName),
        recovery = PurchaseRecoveryAction.CHOOSE_AGAIN,
    ),
    primarySelection = primaryAction(),
    primaryLabel = primaryAction().label(),
)

/**
 * Offers two selections instead of one. Both parameters exist only to match the (StringResolver,
 * String) -> PurchaseRequest shape that PlanCard.onPurchase takes.
 */
private fun buildTopUpState(
    @Suppress("UNUSED_PARAMETER") bundle: StringResolver,
    @Suppress("UNUSED_PARAMETER") appName: String,
): PurchaseRequest = PurchaseRequest.PurchaseOptions(
    primarySelection = topUpPrimary(),
    secondarySelection = topUpSecondary(),
)

/**
 * Builds the same state as buildDefaultState; the browser capture differs through its BROWSER
 * store type, which is passed to PurchaseFlowModel.
 */
private fun buildBrowserPaywallState(
    @Suppress("UNUSED_PARAMETER") bundle: StringResolver,
    @Suppress("UNUSED_PARAMETER") appName: String,
): PurchaseRequest =
    PurchaseRequest.Builder(
        selection = primaryAction(),
        primaryLabel = primaryAction().label(),
    )

/**
 * Also matches buildDefaultState; this capture differs through the APP_STORE type and the phone
 * footprint.
 */
private fun buildPhonePaywallState(
    @Suppress("UNUSED_PARAMETER") bundle: StringResolver,
    @Suppress("UNUSED_PARAMETER") appName: String,
): PurchaseRequest =
    PurchaseRequest.Builder(
        selection = primaryAction(),
        primaryLabel = primaryAction().label(),
    )

/**
 * Captures code and messageKey now and defers building the state until a capture supplies its
 * localized bundle and app name.
 */
private fun refusalScreen(
    code: PurchaseIssue,
    messageKey: StringKey,
): (StringResolver, String) -> PurchaseRequest = { bundle, appName ->
    buildRefusalState(code, messageKey, bundle, appName)
}

/**
 * Builds one screen per store (iOS, Android, desktop) for a purchase refusal. [keyOf] picks the
 * refusal message from each store's refund route.
 */
private fun buildPlatformScreens(
    name: String,
    code: PurchaseIssue,
    keyOf: (RefundRoute) -> StringKey,
): List<PlanCard> = listOf(
    "ios" to StorePurchaseType.APP_STORE,
    "android" to StorePurchaseType.GOOGLE_PLAY,
    "desktop" to StorePurchaseType.DESKTOP_APP,
).map { (tag, purchase) ->
    PlanCard(
        planName = "$name-$tag",
        deviceWidthDp = if (purchase == StorePurchaseType.DESKTOP_APP) DESKTOP_WIDTH else PHONE_WIDTH,
        deviceHeightDp = if (purchase == StorePurchaseType.DESKTOP_APP) DESKTOP_HEIGHT else PHONE_HEIGHT,
        type = purchase,
        bundleKinds = listOf(Locale2.PRIMARY),
        featureFlags = listOf(false),
        onPurchase = refusalScreen(code, keyOf(purchase.store)),
    )
}

// ------- Screen inventory (source order == flat index) -----------------------------------------

private val SCREENS: List<PlanCard> = listOf(
    PlanCard(
        planName = "desktop-paywall",
        deviceWidthDp = DESKTOP_WIDTH,
        deviceHeightDp = DESKTOP_HEIGHT,
        type = StorePurchaseType.DESKTOP_APP,
        bundleKinds = BUNDLE_KINDS,
        featureFlags = DARK_MODE_OPTIONS,
        onPurchase = ::buildDefaultState,
    ),
    PlanCard(
        planName = "desktop-top-up",
        deviceWidthDp = DESKTOP_WIDTH,
        deviceHeightDp = DESKTOP_HEIGHT,
        type = StorePurchaseType.DESKTOP_APP,
        bundleKinds = BUNDLE_KINDS,
        featureFlags = DARK_MODE_OPTIONS,
        onPurchase = ::buildTopUpState,
    ),
    PlanCard(
        planName = "browser-paywall",
        deviceWidthDp = DESKTOP_WIDTH,
        deviceHeightDp = DESKTOP_HEIGHT,
        type = StorePurchaseType.BROWSER,
        bundleKinds = BUNDLE_KINDS,
        featureFlags = listOf(false),
        onPurchase = ::buildBrowserPaywallState,
    ),
    PlanCard(
        planName = "phone-paywall-ios",
        deviceWidthDp = PHONE_WIDTH,
        deviceHeightDp = PHONE_HEIGHT,
        type = StorePurchaseType.APP_STORE,
        bundleKinds = listOf(Locale2.PRIMARY),
        featureFlags = listOf(false),
        onPurchase = ::buildPhonePaywallState,
    ),
) + buildPlatformScreens("test-purchase-refused", PurchaseIssue.TEST_PURCHASE, ::testPurchaseRefusalKey) +
    buildPlatformScreens("other-account-refused", PurchaseIssue.OTHER_ACCOUNT, ::otherAccountRefusalKey)

// -------- Screenshot rendering ------------------------------------------------------------------

/**
 * Renders every screen in each of its locales and themes into [outDir] as PNG files and returns
 * the number of captures that failed.
 */
fun renderStoreFixReview(outDir: File): Int {
    // Selects the preferences factory by class name; the JVM reads this property when
    // java.util.prefs is first used, so it must be set before any capture runs.
    System.setProperty("java.util.prefs.PreferencesFactory", PreferencesFactoryImpl::class.java.name)
    // The result is ignored; if the directory cannot be created, each write fails and is counted
    // as a failed capture.
    outDir.mkdirs()
    // One payload is shared by every capture, and its copyBundle feeds each call to
    // bundleResolver.
    val configPayload = FlavorSpecPayload(SemVer("1.0.0"))
    // spec.displayName serves as the app name for both the purchase model and the formatted
    // refusal messages.
    val spec = ReviewFlavor.spec()
    // Counts every attempted capture, failed ones included; the final summary derives the written
    // count as index - failed.
    var index = 0
    var failed = 0
    for (screen in SCREENS) {
        for (bundleKind in screen.bundleKinds) {
            for (darkMode in screen.featureFlags) {
                // Incremented before rendering, so a failed capture still uses up its number and
                // later file names keep their place in the flat order. The inventory yields 17
                // captures: 4 + 4 + 2 + 1 + 6.
                index++
                val fileName = "%02d-%s-%s-%s.png".format(
                    index,
                    screen.planName,
                    bundleKind.code,
                    if (darkMode) "dark" else "light",
                )
                // For example, the first capture is 01-desktop-paywall-<primary code>-light.png,
                // and the last is 17-other-account-refused-desktop-<code>-light.png.
                val outFile = File(outDir, fileName)
                // Any throwable from locale setup, composition, rendering or writing lands in
                // onFailure, so one bad screen does not stop the loop.
                runCatching {
                    // The locale must be applied before the bundle is resolved on the next line,
                    // so that strings come out in this capture's locale.
                    AppSettings.applyLocale(bundleKind)
                    val bundle = bundleResolver(configPayload.copyBundle)
                    val model = PurchaseFlowModel(screen.type, spec.displayName)
                    // The state is built after the bundle, so refusal messages use the current
                    // locale.
                    val state = screen.onPurchase(bundle, spec.displayName)
                    val dispatcher = CaptureDispatcher()
                    // Pixel size is dp × SCREENSHOT_DENSITY, truncated to Int; for example, 1280 ×
                    // 2 = 2560. The font scale is fixed at 1.
                    val scene = ImageComposeScene(
                        (screen.deviceWidthDp * SCREENSHOT_DENSITY).toInt(),
                        (screen.deviceHeightDp * SCREENSHOT_DENSITY).toInt(),
                        Density(SCREENSHOT_DENSITY, 1f),
                        LayoutDirection.Ltr,
                        dispatcher,
                    ) {
                        // Provides the spec, payload, locale, bundle and dark-mode flag to
                        // everything composed inside.
                        storeShotProviders(
                            spec = spec,
                            configPayload = configPayload,
                            bundleKind = bundleKind,
                            layoutDirection = LayoutDirection.Ltr,
                            bundle = bundle,
                            darkMode = darkMode,
                        ) {
                            // Only the top-up state, a PurchaseOptions, gets a non-null handler in
                            // the fifth position; every other state passes null there.
                            renderPurchaseScreen(
                                state,
                                model,
                                true,
                                null,
                                // Purchase actions are no-ops in a snapshot.
                                (state as? PurchaseRequest.PurchaseOptions)?.let { {} },
                                onRetry = {},
                                afterOptions = {
                                    // The legal footer only accompanies states that carry a selection.
                                    if (findSelection(state) != null) {
                                        PaywallLegalFooter(StringKey.WRITER_PAYWALL_RENEWAL, model.content)
                                    }
                                },
                            )
                        }
                    }
                    // The finally block closes the scene even when rendering or writing throws;
                    // the exception still reaches runCatching and is counted.
                    try {
                        val renderer = CaptureRenderer(scene, dispatcher)
                        // Runs 30 frames before the image is taken, so the capture shows the
                        // composition after those frames rather than its first frame.
                        renderer.renderFrames(30)
                        writePng(renderer.capture(), outFile)
                    } finally {
                        scene.close()
                    }
                    // Printed only after the PNG has been written without error.
                    println("[renderScreens] ${outFile.path}")
                }.onFailure { error ->
                    failed++
                    System.err.println(
                        "[renderScreens] ${outFile.name}: FAILED ${error::class.simpleName}: ${error.message}",
                    )
                }
            }
        }
    }
    // For example, 17 attempts with 2 failures report 15 written and 2 failed; the return value is
    // the failure count alone.
    println("[renderScreens] store fix review: ${index - failed} written, $failed failed \u2192 ${outDir.absolutePath}")
    return failed
}
