package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.assist.SampleData
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.screens.AllFilesScreen
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.ProjectDetailScreen
import com.bravitro.engine.client.screens.ProjectsListScreen
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.settings.UserKeyScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import java.io.File

/**
 * Fixed composables over SampleData with inert callbacks. Some are built from others:
 * projectListLambda passes cardsLambda as its navigation icon, so changing the back button
 * changes the project list too. chatButtonLambda ignores the callback it is given and always
 * opens "chat-3" with no menu action. drawerLambda forwards its possibly null callback as the menu
 * action, so a null argument leaves the chats view without one. emptyLambdaB, emptyLambdaC and
 * closeLambda render nothing and ignore any argument, which keeps slots that need content filled
 * without drawing anything.
 */
internal object SettingsReviewLambdas {
  /** The privacy screen with an inert back action. */
  val profileLambda: @Composable () -> Unit = {
    PrivacyScreen(onBack = {})
  }

  /** The key screen bound to the sample session. */
  val serviceLambda: @Composable () -> Unit = {
    UserKeyScreen(component = SampleData.sessionComponent)
  }

  /** The file manager bound to the sample files. */
  val itemLambda: @Composable () -> Unit = {
    AllFilesScreen(component = SampleData.allFilesComponent)
  }

  /** The chats view with no preset chat and an inert menu action. */
  val cardLambda: @Composable () -> Unit = {
    showReviewChats(initialText = null, onMenuClick = {})
  }

  /** The project workspace bound to the sample project. */
  val buttonLambda: @Composable () -> Unit = {
    ProjectDetailScreen(component = SampleData.projectComponent)
  }

  /** A back button with an inert action. */
  val cardsLambda: @Composable () -> Unit = {
    BackButton(onClick = {})
  }

  /** The project list, using the back button above as its navigation icon. */
  val projectListLambda: @Composable () -> Unit = {
    ProjectsListScreen(
      component = SampleData.planListComponent,
      navigationIcon = cardsLambda,
    )
  }

  /** The chats view opened on a preset chat, without a menu action. */
  val chatButtonLambda: @Composable (() -> Unit) -> Unit = { _ ->
    showReviewChats(initialText = "chat-3", onMenuClick = null)
  }

  /** Empty content. */
  val emptyLambdaB: @Composable () -> Unit = {}

  /** Empty content. */
  val emptyLambdaC: @Composable () -> Unit = {}

  /** The chats view whose menu action opens the drawer. */
  val drawerLambda: @Composable ((() -> Unit)?) -> Unit = { openDrawer ->
    showReviewChats(initialText = null, onMenuClick = openDrawer)
  }

  /** Empty content that ignores its callback. */
  val closeLambda: @Composable ((() -> Unit)?) -> Unit = { _ -> }
}

/**
 * The chats view over the sample chat list: [initialText] is the chat shown open (null: none),
 * [onMenuClick] the drawer action of its top bar (null: no menu button). Row actions do nothing.
 */
@Composable
internal fun showReviewChats(initialText: String?, onMenuClick: (() -> Unit)?) {
  ChatIndexPane(
    state = SampleData.reviewSession,
    activeSessionId = initialText,
    onOpenChat = { _ -> },
    onNewChat = {},
    onRetry = {},
    onRenameChat = { _, _ -> },
    onDeleteChat = { _ -> },
    openDrawer = onMenuClick,
  )
}

/** The settings review's frames: each lambda above that draws a screen, under its file name. */
private val settingsReviewFrames: List<Pair<String, @Composable () -> Unit>> = listOf(
  "privacy" to SettingsReviewLambdas.profileLambda,
  "user-key" to SettingsReviewLambdas.serviceLambda,
  "all-files" to SettingsReviewLambdas.itemLambda,
  "chats" to SettingsReviewLambdas.cardLambda,
  "chats-open" to { SettingsReviewLambdas.chatButtonLambda {} },
  "chats-menu" to { SettingsReviewLambdas.drawerLambda {} },
  "project" to SettingsReviewLambdas.buttonLambda,
  "projects" to SettingsReviewLambdas.projectListLambda,
)

/**
 * Renders the settings review into [outDir]: every frame over [SampleData], light then dark, on an English phone,
 * one numbered PNG each. Returns the failure count (0 = clean).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderSettingsReview(outDir: File): Int {
  // Settings read while rendering go to the in-memory preferences, not the machine's own store.
  System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
  AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))
  SampleData.installDecomposeSettings()
  outDir.mkdirs()
  val payload = FlavorSpecPayload(SemVer("1.0.0"))
  LanguageSettings.setLanguage(Language.ENGLISH)
  val strings = resolver(payload.copyBundle, Language.ENGLISH)
  var frame = 0
  var failed = 0
  for ((name, content) in settingsReviewFrames) {
    for (dark in listOf(false, true)) {
      frame++
      val out = File(outDir, "%02d-%s-%s.png".format(frame, name, if (dark) "dark" else "light"))
      try {
        val dispatcher = QueueDispatcher()
        val scene = ImageComposeScene(
          width = 750, height = 1624, density = Density(2f),
          layoutDirection = LayoutDirection.Ltr, coroutineContext = dispatcher,
        ) {
          StoreShotProviders(DesktopFlavor.load(), payload, Language.ENGLISH, LayoutDirection.Ltr, strings, dark) { content() }
        }
        try {
          val driver = CaptureRenderer(scene, dispatcher)
          driver.settle()
          PngWriter.write(driver.capture(), out)
        } finally {
          scene.close()
        }
        println("[renderScreens] ${out.path}")
      } catch (e: Throwable) {
        failed++
        System.err.println("[renderScreens] ${out.name}: FAILED ${e::class.simpleName}: ${e.message}")
        e.printStackTrace()
      }
    }
  }
  println("[renderScreens] settings review: ${frame - failed} written, $failed failed → ${outDir.absolutePath}")
  return failed
}
