/*
 * Renders the in-app-purchase review screens to PNG files, one per subscription plan plus one for
 * the top-up offer. renderScreens loads the flavor spec, then buildCatalog reads plan credits from
 * pricing.json and checks them against SubscriptionCatalog, and buildScreens turns the result into
 * one state per frame. Each state is composed off screen in a 1206 x 2622 px ImageComposeScene
 * through renderReviewScreen, scrolled if needed, and captured. The saved PNG is then read back
 * and rejected if it looks blank. Failures are counted rather than thrown, so one bad frame does
 * not stop the rest.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.billing.purchase.PurchaseOffer
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FlavorSpecLoader
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.screens.renderNotice
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.shared.subscription.SubscriptionCatalog
import java.io.File
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneOffset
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

internal const val iapReviewName = "iap-review"

// Frame size in dp; at [density] the scene is 1206 x 2622 px.
private const val frameWidthDp = 402

private const val frameHeightDp = 874

private const val density = 3.0f

// Passed to [ReviewSystemBars]; [creditPercent] also scales the credits on the top-up offer.
private const val creditPercent = 62
/**
 * Passed to ReviewSystemBars as its paddingDp.
 */
private const val contentPadding = 34

// Floors under which a frame counts as blank.
private const val minLuminanceSpread = 60
private const val minBytesPerPixel = 0.01

// Percentage shown on the top-up offer.
private const val savingsPercent = 38

// Days from today until the top-up offer's end date.
private const val trialDays = 19L

/**
 * Start of the UTC day trialDays after today, in epoch millis, so every run on the same UTC date
 * yields the same end date.
 */
private fun trialEndMillis(): Long =
  LocalDate.now(ZoneOffset.UTC)
    .plusDays(trialDays)
    .atStartOfDay(ZoneOffset.UTC)
    .toInstant()
    .toEpochMilli()

/**
 * Tries the iapPricing system property first, then the path relative to the working directory,
 * then relative to its parent. listOfNotNull drops the property when it is unset, and the first
 * candidate that is an existing file wins.
 */
private fun findPricingFile(): File =
  listOfNotNull(
      System.getProperty("iapPricing"),
      "client-generated/kvinta/web/pricing.json",
      "../client-generated/kvinta/web/pricing.json",
    )
    .map(::File)
    .firstOrNull(File::isFile)
    ?: error("no client-generated/kvinta/web/pricing.json: run ./gradlew generate")

/**
 * Always formats in US dollars with US conventions, so 9.99 becomes "$9.99" whatever the JVM
 * default locale is.
 */
private fun formatUsd(value: Double): String =
  NumberFormat.getCurrencyInstance(Locale.US)
    .apply { this.currency = Currency.getInstance("USD") }
    .format(value)

/** Reads the plan credits from pricing.json, checks them against the catalog, and shapes them for the client. */
private fun buildCatalog(): PurchaseSelection {
  // Missing keys throw from getValue, so a malformed pricing.json fails the whole run before any
  // frame is rendered.
  val catalog = Json.parseToJsonElement(findPricingFile().readText()).jsonObject
  // Maps each plan id to its monthlyCredits. If an id appears twice, the later entry wins.
  val credits =
    catalog.getValue("plans").jsonArray.associate {
      jsonString(it.jsonObject, "id") to it.jsonObject.getValue("monthlyCredits").jsonPrimitive.long
    }
  // Only plans in SubscriptionCatalog are rendered, in its order. Extra plans in pricing.json are
  // ignored, and a catalog plan without credits there is an error.
  val items =
    SubscriptionCatalog.plans().map { plan ->
      buildPlanItem(
        id = plan.id,
        name = plan.name,
        price = plan.pricePerMonth,
        credits = credits[plan.id] ?: error("pricing.json has no credits for ${plan.id}"),
        period = "P1M",
      )
    }
  val topUp = catalog.getValue("topUp").jsonObject
  // The top-up id and price must match the catalog exactly; the price is compared as an exact
  // double.
  check(jsonString(topUp, "id") == SubscriptionCatalog.topUpId()) {
    "pricing.json top-up ${jsonString(topUp, "id")} is not ${SubscriptionCatalog.topUpId()}"
  }
  check(topUp.getValue("price").jsonPrimitive.double == SubscriptionCatalog.topUpPrice()) {
    "pricing.json top-up price differs from the catalog"
  }
  // An empty period marks the top-up as a one-time purchase.
  val topUpPlan =
    buildPlanItem(
      id = SubscriptionCatalog.topUpId(),
      name = "Top-up",
      price = SubscriptionCatalog.topUpPrice(),
      credits = topUp.getValue("credits").jsonPrimitive.long,
      period = "",
    )

  return PurchaseSelection(items, topUpPlan)
}

/**
 * Returns the primitive's content, so a JSON string comes back without quotes. It throws if the
 * key is absent or the value is not a primitive.
 */
private fun jsonString(obj: JsonObject, key: String): String = obj.getValue(key).jsonPrimitive.content

/**
 * Returns the key in productIdsByName whose value equals the given id, and falls back to the id
 * itself when none matches.
 */
private fun findKeyByValue(value: String): String =
  SubscriptionCatalog.productIdsByName().entries.firstOrNull { it.value == value }?.key ?: value

private fun buildScreens(offering: PurchaseSelection): List<PurchaseBundle> {
  // The recommended plan is passed as the offer's preselected plan for every plan state.
  val purchase = PurchaseOffer(offering.items.toPersistentList(), SubscriptionCatalog.recommendedPlanId())
  // One state per plan. Each must show that plan's label and the paywall CTA, and these labels are
  // checked for visibility before capture.
  val states =
    offering.items.map { item ->
      PurchaseBundle(
        item.productId,
        PurchaseRequest.Builder(purchase, item.productId),
        listOf(UiKeys.paywallPlanKey(item.productId), "engine.upgrade.paywall.cta"),
      )
    }

  // Throws if the recommended plan is missing from the items. Its credits and name feed the top-up
  // offer.
  val topUpItem = offering.items.first { it.productId == SubscriptionCatalog.recommendedPlanId() }.plan
  // For example, 1000 credits gives 1000 * 62 / 100.0 / 100 = 6.2.
  val savings = topUpItem.credits * creditPercent / 100.0 / 100
  val execution = Usage(topUpItem.name, savingsPercent, savings, trialEndMillis())
  val topUp =
    PurchaseBundle(offering.selected.productId, PurchaseRequest.Usage(execution, offering.selected), listOf("engine.usage.top_up"))
  return states + topUp
}

/**
 * The spec the frames are dressed with: the run's snapshot when one is found
 * and parses, otherwise an empty payload, so the client's built-in copy applies.
 */
private fun loadFlavorSpec(): FlavorSpecPayload {
  // Checks two relative locations so the snapshot is found whether the run starts at the
  // repository root or one level below it.
  val snapshot =
    listOf(
        "build/store/kvinta/flavor-spec.json",
        "client-engine/build/store/kvinta/flavor-spec.json",
      )
      .map(::File)
      .firstOrNull(File::isFile)
  if (snapshot != null) {
    println("[renderScreens] iap payload: ${snapshot.path}")
    // A snapshot that FlavorSpecLoader cannot load falls through to the empty payload below.
    FlavorSpecLoader.load(snapshot)?.let { return it }
  }
  println("[renderScreens] iap payload: none snapshotted; the client's built-in copy")
  return FlavorSpecPayload(SemVer("1.0.0"))
}

private fun buildPlanItem(
  id: String,
  name: String,
  price: Double,
  credits: Long,
  period: String,
): PricedPlan {
  // The offering id reuses the plan id, and only the recommended plan is marked trial eligible.
  val plan =
    BillingPlan(
      id = id,
      offeringId = id,
      name = name,
      priceMicros = (price * 1_000_000).toLong(),
      currency = "USD",
      duration = period,
      credits = credits,
      isTrialEligible = id == SubscriptionCatalog.recommendedPlanId(),
    )

  return PricedPlan(plan, formatUsd(price))
}

// No-op callbacks for the screen's actions.
private fun doNothing() = Unit

private fun noOpDismiss() = Unit

/**
 * Renders every review state into [outputDir]. Returns the count of states
 * that failed to capture or came out blank.
 */
fun renderScreens(outputDir: File): Int {
  // Set before any Preferences node is touched.
  System.setProperty("java.util.prefs.PreferencesFactory", PreferencesFactoryImpl::class.java.name)

  // Created up front so the PNG writes below have a directory.
  outputDir.mkdirs()
  val flavorSpec = loadFlavorSpec()
  val clientSpec = ComponentFactory.clientFlavorSpec()
  val activeLocale = Language.ENGLISH
  // The locale is applied before the string resolver is built and before any scene is composed.
  AppSettings.applyLocale(activeLocale)
  val resolver = resolver(flavorSpec.copyBundle)
  var failures = 0
  val states = buildScreens(buildCatalog())
  for (state in states) {
    // Named by the catalog key for the product id when one exists, otherwise by the id.
    val out = File(outputDir, "${findKeyByValue(state.name)}.png")
    try {
      // Each state gets its own dispatcher and scene, so nothing carries over between frames.
      val dispatcher = CaptureDispatcher()
      val scene =
        ImageComposeScene(
          width = (frameWidthDp * density).toInt(),
          height = (frameHeightDp * density).toInt(),
          density = Density(density, 1f),
          layoutDirection = LayoutDirection.Ltr,
          coroutineContext = dispatcher,
          content = { renderReviewScreen(clientSpec, flavorSpec, activeLocale, resolver, state) },
        )
      // The scene is closed even when a visibility check or the write throws.
      try {
        val r = CaptureRenderer(scene, dispatcher)
        r.settle(30)
        // Scroll the first label into view when it sits below the frame.
        val surfaceBottom = frameHeightDp * density
        // Every state has at least one label, so first() has a value here.
        val anchor = state.features.first()
        // A label whose bounds are not found is not scrolled to here, but it still fails the check
        // below.
        if (r.bounds(anchor)?.let { it.bottom > surfaceBottom } == true) {
          r.scrollTo(anchor, 0.30f)
          r.settle(30)
        }
        // Every label must end up fully on screen.
        val offscreen =
          state.features.filter { label ->
            val box = r.bounds(label)
            // A missing box, or one that extends above the top or below the bottom edge, counts as
            // off screen.
            box == null || box.top < 0f || box.bottom > surfaceBottom
          }
        check(offscreen.isEmpty()) { "not on screen: ${offscreen.joinToString()}" }
        PngWriter.write(r.capture(), out)
      } finally {
        scene.close()
      }
      // The checks run on the file read back from disk, so they judge the PNG as written.
      val image = ImageIO.read(out)
      val pixels = IntArray(image.width * image.height)
      image.getRGB(0, 0, image.width, image.height, pixels, 0, image.width)
      // Per-pixel brightness from 0 to 255, using the usual 0.299/0.587/0.114 luma weights in
      // integer per-mille form.
      val brightness = pixels.map { p -> ((p shr 16 and 0xFF) * 299 + (p shr 8 and 0xFF) * 587 + (p and 0xFF) * 114) / 1000 }
      // A uniform frame gives a spread of 0. Anything under minLuminanceSpread fails.
      val spread = brightness.max() - brightness.min()
      // File bytes per pixel. At 1206 x 2622 = 3,162,132 pixels, a PNG under about 31,622 bytes
      // falls below minBytesPerPixel.
      val density = out.length().toDouble() / (image.width.toLong() * image.height)
      check(spread >= minLuminanceSpread && density >= minBytesPerPixel) {
        "looks blank: luminance spread $spread, %.4f bytes per pixel".format(density)
      }
      println(
        "[renderScreens] ${out.path} ${image.width}x${image.height} ${out.length()}" +
          " bytes, luminance spread $spread, %.3f bytes/px".format(density)
      )
    } catch (t: Throwable) {
      // Any throwable, including the check failures above, is counted here. The file is deleted so
      // only frames that pass remain in outputDir.
      failures++
      out.delete()
      System.err.println("[renderScreens] ${out.name}: FAILED ${t::class.simpleName}: ${t.message}")
    }
  }
  println("[renderScreens] iap review: ${states.size - failures} written, $failures failed → ${outputDir.absolutePath}")

  // Zero means every state was written and passed the checks.
  return failures
}

/**
 * Composes one state inside the store-shot wrapper with a dark theme and left-to-right layout,
 * then lays the purchase screen out in a column padded by the safe-drawing insets.
 */
@Composable
private fun renderReviewScreen(
  clientSpec: ClientFlavorSpec,
  flavorSpec: FlavorSpecPayload,
  activeLocale: Language,
  resolver: StringResolver,
  state: PurchaseBundle,
) {
  StoreShotRenderer.render(
    clientSpec = clientSpec,
    flavorSpec = flavorSpec,
    locale = activeLocale,
    layoutDirection = LayoutDirection.Ltr,
    resolver = resolver,
    darkTheme = true,
  ) {
    // creditPercent is also used as the corner percent of the system-bar frame.
    ReviewSystemBars(cornerPercent = creditPercent, paddingDp = contentPadding) {
      Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // onBack is a remembered no-op only for the top-up state and null for plan states.
        // onDismiss is always a remembered no-op.
        renderPurchaseScreen(
          payload = state.product,
          controller = PurchaseController,
          isDevDefault = true,
          initialNotice = null,
          onBack = (state.product as? PurchaseRequest.Usage)?.let { remember { ::doNothing } },
          modifier = Modifier.weight(1f),
          header = {
            if (state.product is PurchaseRequest.Builder) {
              // Only plan states get the renewal notice header. The top-up state renders without
              // one.
              renderNotice(UiString.WRITER_PAYWALL_RENEWAL, PurchaseController.noticeArgs())
            }
          },
          onDismiss = remember { ::noOpDismiss },
        )
      }
    }
  }
}
