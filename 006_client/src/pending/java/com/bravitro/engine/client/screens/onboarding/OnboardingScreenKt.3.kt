package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Dimens2

/** The request page. Renders nothing while no step is selected. */
@Composable
private fun RequestPage(component: OnboardingComponent) {
  val strings = LocalStringResolver.current
  val dims = LocalSpacing.current
  val step by component.selectedTaskFlow.collectAsState()
  val draft by component.draftFlow.collectAsState()
  // Both flows are collected before this early return, so a change to either still recomposes the
  // page. Until a step is selected, no frame, skip bar or button is drawn.
  val stepValue = step ?: return
  OnboardingPageFrame(
    id = "request",
    skip = component::skip,
    note = true,
    centred = false,
    foot = { RequestPage(component, strings, this) },
  ) {
    renderRequestPage(dims, strings, stepValue, component, draft, this)
  }
}

/**
 * True when the window is wider than the large-width breakpoint. Breakpoints are dp, so the px
 * width is converted to dp first.
 */
@Composable
fun wideWindow(): Boolean {
  val density = LocalDensity.current
  val width = LocalWindowInfo.current.containerSize.width
  // The comparison is strict, so a width exactly at the breakpoint is not wide. For example, 1600
  // px at density 2 is 800 dp.
  return with(density) { width.toDp() } > Breakpoints.widthLarge
}

/**
 * The shared onboarding page shell: a transparent Scaffold tagged from [id], with a top bar, a
 * bottom bar holding [foot], and the page [content].
 */
@Composable
private fun OnboardingPageFrame(
  id: String,
  skip: () -> Unit,
  note: Boolean,
  centred: Boolean,
  foot: @Composable ColumnScope.() -> Unit,
  content: @Composable ColumnScope.() -> Unit,
) {
  val dims = LocalSpacing.current
  val strings = LocalStringResolver.current
  val wideWindow = wideWindow()
  // This is read once and passed to both the bottom bar and the content, so both use the same
  // size.
  val statusBarSize = ColorParser.rememberStatusBarSize()
  val modifier = Modifier.testTag(UiKeys.onboardingStepKey(id))
  // The transparent container lets whatever is drawn behind the onboarding pages show through.
  Scaffold(
    modifier = modifier,
    topBar = { renderPageFrame(dims, skip, strings) },
    bottomBar = { PageFrame(dims, foot, note, statusBarSize) },
    containerColor = Color.Transparent,
  ) { innerPadding ->
    pageFrame(
      wideWindow,
      centred,
      dims,
      content,
      note,
      statusBarSize,
      innerPadding,
    )
  }
}

/** A small centred note with the subscription text. */
@Composable
private fun SubscriptionNote() {
  val strings = LocalStringResolver.current
  val text = strings.resolve(UiString.ONBOARDING_SUBSCRIPTION)
  val style = MaterialTheme.typography.bodySmall
  val textColor = MaterialTheme.colorScheme.onSurfaceVariant
  Text(
    text = text,
    style = style,
    color = textColor,
    textAlign = TextAlign.Center,
    modifier = Modifier.fillMaxWidth(),
  )
}

/** The page's primary button. [modifier] defaults to full width. */
@Composable
private fun MainButton(
  label: String,
  tag: String,
  enabled: Boolean = true,
  modifier: Modifier = Modifier.fillMaxWidth(),
  onClick: () -> Unit,
) {
  // The minimum height is added to the caller's modifier, so a custom modifier still keeps the
  // button height. The hand cursor shows only while the button is enabled, and the test tag is
  // applied last.
  Button(
    onClick = onClick,
    enabled = enabled,
    colors = AccentControls.button(),
    modifier =
      CursorModifiers.hoverHandCursor(
          modifier.heightIn(min = Dimens2.buttonMinHeight),
          handCursorEnabled = enabled,
        )
        .testTag(tag),
  ) {
    mainButton(label, this)
  }
}
