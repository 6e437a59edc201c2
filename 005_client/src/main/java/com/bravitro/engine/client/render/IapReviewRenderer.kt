/*
 * Renders one PNG per in-app-purchase screen for review: prices from pricing.json are
 * cross-checked against the shipped subscription catalog and turned into one paywall entry per
 * plan, plus a final usage entry that offers the top-up. Each entry is drawn offscreen in its own
 * ImageComposeScene. Its required test tags must sit fully inside the viewport before the capture
 * is written. The saved file is then re-read and rejected if it looks blank. A failure deletes
 * that entry's file and adds to the returned count, and the loop goes on to the next entry.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.PlanCatalog
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.render.storeshots.readFlavorSpec
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.shared.subscription.PlanConfig
import com.bravitro.engine.shared.subscription.SubscriptionFlavorRegistry
import java.io.File
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/** Directory name for the in-app-purchase review shots. */
const val IAP_REVIEW_DIR = "iap-review"

/**
 * The scene is sized in pixels as dp times density, so 402 × 3 gives 1206 wide and 874 × 3 gives
 * 2622 tall.
 */
private const val PAGE_WIDTH_DP = 402

private const val PAGE_HEIGHT_DP = 874

private const val DENSITY = 3f

/**
 * Passed to ReviewSystemBars and also used to scale the credits shown on the usage entry in
 * buildEntries.
 */
private const val PAYOUT_PERCENT = 62

private const val BUTTON_HEIGHT_DP = 34

/** PNG bytes per pixel under which a capture is mostly solid fill. */
private const val MIN_BYTES_PER_PIXEL = 0.01

/** Luminance spread under which a capture is near-monochrome. */
private const val MIN_LUMINANCE_SPREAD = 60

/**
 * A getter, so the search runs again on each access: the iapPricing system property (dropped by
 * listOfNotNull when unset), then two relative paths; the first existing file wins.
 */
private val pricingFile: File
    get() = listOfNotNull(
        System.getProperty("iapPricing"),
        "client-generated/kvinta/web/pricing.json",
        "../client-generated/kvinta/web/pricing.json",
    ).map(::File).firstOrNull { it.isFile }
        ?: error("no client-generated/kvinta/web/pricing.json: run ./gradlew generate")

/**
 * Uses US formatting with USD, so 12.0 becomes "$12.00".
 */
private fun formatUsd(priceUsd: Double): String =
    NumberFormat.getCurrencyInstance(Locale.US).apply { currency = Currency.getInstance("USD") }
        .format(priceUsd)

/** The subscription catalog of the shipped flavor: the one its store offering names. */
private val shippedCatalog: PlanConfig by lazy {
    // Computed once through lazy; throws if the flavor's offering has no registered subscription
    // catalog.
    val offering = DesktopFlavor.load().revenueCat.offeringId
    checkNotNull(SubscriptionFlavorRegistry.flavorForOffering(offering)) { "no subscription catalog for offering $offering" }
}

/**
 * Reads pricing.json and combines it with the shipped catalog: names and prices come from the
 * catalog and credits from the file, and a mismatch in ids or top-up values throws.
 */
private fun loadCatalog(): PurchaseGroup {
    val plan = Json.parseToJsonElement(pricingFile.readText()).jsonObject
    // Maps each plan id to its monthlyCredits; if an id repeats, the later entry wins.
    val credits = plan.getValue("plans").jsonArray.associate {
        it.jsonObject.string("id") to it.jsonObject.getValue("monthlyCredits").jsonPrimitive.long
    }
    val pricePlans = shippedCatalog.plans.map {
        // Each catalog plan must have credits in pricing.json, or loading stops here.
        val credits = checkNotNull(credits[it.id]) { "pricing.json has no credits for ${it.id}" }
        shippedCatalog.customerOutline(it.id, it.name, it.pricePerMonth, credits, "P1M")
    }
    val topUp = plan.getValue("topUp").jsonObject
    // The top-up id must match the catalog exactly.
    check(topUp.string("id") == shippedCatalog.topUpProductId) { "pricing.json top-up ${topUp.string("id")} is not ${shippedCatalog.topUpProductId}" }
    // The prices are compared as doubles with exact equality.
    check(topUp.getValue("price").jsonPrimitive.double == shippedCatalog.topUpPriceUsd) { "pricing.json top-up price differs from the catalog" }
    // The top-up has an empty period, while subscription plans use "P1M".
    return PurchaseGroup(
        pricePlans,
        shippedCatalog.customerOutline(
            shippedCatalog.topUpProductId, "Top-up", shippedCatalog.topUpPriceUsd,
            topUp.getValue("credits").jsonPrimitive.long, "",
        ),
    )
}

private fun JsonObject.string(key: String): String = getValue(key).jsonPrimitive.content

/**
 * Builds a Plan whose amountMicros is the price times one million, truncated, so 12.0 gives
 * 12_000_000. It is marked recommended only when its id equals the catalog's recommendedProductId.
 */
private fun PlanConfig.customerOutline(
    id: String, name: String, priceUsd: Double, credits: Long, period: String,
) = Plan(
    BillingPlan(
        productId = id, packageId = id, name = name,
        amountMicros = (priceUsd * 1_000_000).toLong(), currency = "USD", period = period,
        credits = credits, recommended = id == recommendedProductId,
    ),
    formatUsd(priceUsd),
)

/**
 * Prefers a snapshotted flavor spec from one of two build paths. If none exists or it fails to
 * parse, it falls back to a default payload at version 1.0.0.
 */
private fun loadFlavorPayload(): FlavorSpecPayload {
    val snapshot = listOf(
        "build/store/kvinta/flavor-spec.json",
        "client-engine/build/store/kvinta/flavor-spec.json",
    ).map(::File).firstOrNull { it.isFile }
    if (snapshot != null) {
        println("[renderScreens] iap payload: ${snapshot.path}")
        // runCatching swallows parse errors, so a corrupt snapshot falls through to the default
        // instead of aborting.
        runCatching { readFlavorSpec(snapshot) }.getOrNull()?.let { return it }
    }
    println("[renderScreens] iap payload: none snapshotted; the client's built-in copy")
    return FlavorSpecPayload(version = SemVer("1.0.0"))
}

/**
 * Renders one shot per purchase entry into [outputDir] and returns how many screens failed to render.
 */
fun renderIapReview(outputDir: File): Int {
    // java.util.prefs chooses its factory on first use, so this must run before any code touches
    // Preferences; it keeps the run in memory.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name,
    )
    outputDir.mkdirs()

    val payload = loadFlavorPayload()
    val flavorSpec = DesktopFlavor.load()
    val language = Language.ENGLISH
    // The global language is fixed to English before strings are resolved, so every shot uses the
    // same copy.
    LanguageSettings.setLanguage(language)
    val catalog = resolver(payload.copyBundle)

    var failed = 0
    val surfaces = buildEntries(loadCatalog())
    for (entry in surfaces) {
        // The file is named after the store alias key whose value is the product id, or after the
        // id itself.
        val file = File(outputDir, "${entry.text.findKeyByValue()}.png")
        // Any exception in this block marks only this entry as failed; the loop continues.
        runCatching {
            // A fresh dispatcher per scene, shared with CaptureRenderer so it can pump the scene's
            // work.
            val dispatcher = QueueDispatcher()
            val scene = ImageComposeScene(
                width = PAGE_WIDTH_DP * DENSITY.toInt(),
                height = PAGE_HEIGHT_DP * DENSITY.toInt(),
                density = Density(DENSITY, fontScale = 1f),
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = dispatcher,
            ) {
                StoreShotProviders(flavorSpec, payload, language, LayoutDirection.Ltr, catalog, true) {
                    ReviewSystemBars(PAYOUT_PERCENT, BUTTON_HEIGHT_DP) {
                        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
                            // Only Subscribed entries get a no-op onContinue; paywall entries pass
                            // null.
                            renderPurchaseScreen(
                                state = entry.purchase.toRequest(),
                                actions = InertPurchaseController,
                                writer = true,
                                reason = null,
                                onContinue = (entry.purchase as? PurchaseState.Subscribed)?.let { {} },
                                modifier = Modifier.weight(1f),
                                footer = {
                                    if (entry.purchase is PurchaseState.Choosing) {
                                        PaywallLegalFooter(UiText.WRITER_PAYWALL_RENEWAL)
                                    }
                                },
                            )
                        }
                    }
                }
            }
            // The scene is closed even when a check below throws.
            try {
                val renderer = CaptureRenderer(scene, dispatcher)
                renderer.settle(30)
                // Scroll the first tag into view when it ends below the viewport.
                val viewportHeight = PAGE_HEIGHT_DP * DENSITY
                // The first label is the anchor: the plan's tag for paywall entries and the top-up
                // tag for the usage entry.
                val anchor = entry.labels.first()
                val bounds = renderer.boundsOfTag(anchor)
                if (bounds != null && bounds.bottom > viewportHeight) {
                    renderer.scrollToAnchor(anchor, 0.3f)
                    renderer.settle(30)
                }
                // A tag counts as missing when it is absent or extends past the top or the bottom
                // of the 2622-pixel viewport.
                val missing = entry.labels.filter { tag ->
                    val tagBounds = renderer.boundsOfTag(tag)
                    tagBounds == null || tagBounds.top < 0f || tagBounds.bottom > viewportHeight
                }
                check(missing.isEmpty()) { "not on screen: ${missing.joinToString()}" }
                PngWriter.write(renderer.capture(), file)
            } finally {
                scene.close()
            }
            // The written PNG is read back, so the blank check inspects exactly what was saved.
            val image = ImageIO.read(file)
            val pixels = IntArray(image.width * image.height)
            image.getRGB(0, 0, image.width, image.height, pixels, 0, image.width)
            // Integer luminance with weights 299, 587 and 114: pure white gives 255 × 1000 / 1000
            // = 255, and black gives 0.
            val levels = pixels.map {
                (((it shr 16) and 0xFF) * 299 + ((it shr 8) and 0xFF) * 587 + (it and 0xFF) * 114) / 1000
            }
            val spreadOfLuminance = levels.max() - levels.min()
            // For a 1206 × 2622 capture (3,162,132 pixels), the 0.01 floor needs a file of at
            // least 31,622 bytes.
            val rate = file.length().toDouble() / (image.width.toLong() * image.height)
            // Both the luminance spread and the byte rate must pass; either one alone marks the
            // shot as blank.
            check(spreadOfLuminance >= MIN_LUMINANCE_SPREAD && rate >= MIN_BYTES_PER_PIXEL) {
                "looks blank: luminance spread $spreadOfLuminance, %.4f bytes per pixel".format(rate)
            }
            println(
                ("[renderScreens] ${file.path} ${image.width}x${image.height} ${file.length()}" +
                    " bytes, luminance spread $spreadOfLuminance, %.3f bytes/px").format(rate),
            )
        }.onFailure { failure ->
            failed++
            file.delete()
            // The file was already deleted above, so a failed entry leaves no PNG behind.
            System.err.println("[renderScreens] ${file.name}: FAILED ${failure::class.simpleName}: ${failure.message}")
        }
    }
    println("[renderScreens] iap review: ${surfaces.size - failed} written, $failed failed → ${outputDir.absolutePath}")
    return failed
}

/** One paywall entry per plan, then the usage screen that offers the top-up. */
private fun buildEntries(rawCatalog: PurchaseGroup): List<ResponseBundle> {
    // Every entry shares one PlanCatalog holding all plans.
    val plans = PlanCatalog(plans = rawCatalog.purchases.toPersistentList(), recommendedProductId = shippedCatalog.recommendedProductId)
    // Each paywall entry preselects its own product and must show that plan's tag and the
    // call-to-action tag.
    val reachable = rawCatalog.purchases.map { product ->
        ResponseBundle(
            product.productId,
            PurchaseState.Choosing(plans, product.productId),
            listOf(UiTestTags.paywallPlanKey(product.productId), "engine.upgrade.paywall.cta"),
        )
    }
    // first throws if the recommended product is not among the plans, which fails the whole run
    // before any rendering.
    val basicPlan = rawCatalog.purchases.first { it.productId == shippedCatalog.recommendedProductId }.plan
    val asikWallet = rawCatalog.primaryPurchase.productId
    // The usage figure is credits × 62 / 100.0 / 100, so 1000 credits gives 6.2.
    val standaloneTokenPurchase = ResponseBundle(
        asikWallet,
        PurchaseState.Subscribed(
            Usage(
                basicPlan.name,
                REMAINING_PERCENT,
                basicPlan.credits * PAYOUT_PERCENT / 100.0 / 100,
                EXPIRY_MILLIS,
            ),
            rawCatalog.primaryPurchase,
        ),
        listOf("engine.usage.top_up"),
    )
    // The paywall entries come first and the usage entry last.
    return reachable + standaloneTokenPurchase
}

/**
 * This and EXPIRY_MILLIS are constants, so the usage entry shows the same numbers on every run.
 */
private const val REMAINING_PERCENT = 38

private const val EXPIRY_MILLIS = 1_765_000_000_000L

/**
 * Reverse lookup in storeAliases: returns the first key whose value equals this string, or the
 * string unchanged if none does.
 */
private fun String.findKeyByValue(): String =
    shippedCatalog.storeAliases.entries.firstOrNull { it.value == this }?.key ?: this
