package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.render.assist.SampleData
import com.bravitro.engine.client.screens.AllFilesScreen
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.ProjectDetailScreen
import com.bravitro.engine.client.screens.ProjectsListScreen
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.settings.UserKeyScreen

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
