/*
 * Renders the onboarding flow in Compose. The root collects the component's step flow and folds
 * every tour step into one Welcome stage key. It then shows the tour pager, the task-choice page
 * or the request page, crossfading between stages unless reduced motion is set. One pager state
 * drives both the tour pages and the progress value the shader backdrop reads. The task and
 * request pages share OnboardingPageFrame, a transparent Scaffold with a skip bar on top and a
 * foot bar below. Picking a task and pressing continue submits its resolved starter text as the
 * draft, and the request page edits that draft and sends it.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.backdrop.LivingMark
import com.bravitro.engine.client.backdrop.ShaderBackdrop
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.isCompactWidth
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.Spacing


import com.bravitro.engine.client.theme.LocalReducedMotion

/** Title and body strings for each tour page. */
private val TOUR_COPY: Map<OnboardingStep, Pair<UiString, UiString>> = mapOf(
    OnboardingStep.Pictures to (UiString.TOUR_PICTURES_TITLE to UiString.TOUR_PICTURES_BODY),
    OnboardingStep.Pages to (UiString.TOUR_PAGES_TITLE to UiString.TOUR_PAGES_BODY),
    OnboardingStep.Sources to (UiString.TOUR_SOURCES_TITLE to UiString.TOUR_SOURCES_BODY)
)

private val EMPHASIZED_EASING = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)

/**
 * Duration of both the fade and the slide in AnimatedPageLayout, so the two tweens start and end
 * together.
 */
private const val TRANSITION_DURATION_MILLIS = 500

private const val SLIDE_DISTANCE = 80.0f

private const val FADE_FRACTION = 0.5f

private val PRIMARY_SPACING = Dimens2.spacingMedium

private val SECONDARY_SPACING = Dimens2.spacingSmall

private const val SCALE_FRACTION = 0.75f

private const val REPEAT_COUNT = 4

private const val TINT_ALPHA = 0.12f

/**
 * Onboarding root: picks one stage (tour / task / request) from the component's step flow and renders it.
 *
 * @param component The onboarding component.
 */
@Composable
internal fun OnboardingScreen(component: OnboardingComponent) {
    // Kept as a State rather than a plain value, so helpers and the progress lambda read the step
    // at the moment they run.
    val state = component.stepFlow.collectAsState()
    // When reduced motion is set, stage changes swap instantly instead of crossfading.
    val reduceMotion = LocalReducedMotion.current

    // Start the pager on the current step's tour page, or on the first page
    val tourPages = component.tourSteps
    // indexOf returns -1 when the current step is not a tour step, for example Task or Request,
    // and coerceAtLeast maps that to page 0.
    val initialPage = tourPages.indexOf(stepValue(state)).coerceAtLeast(0)
    // The initial page only matters when the pager state is first created. The page count is a
    // lambda, so it re-reads tourSteps.size whenever the pager asks.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
        pageCount = { tourStepCount(component) }
    )

    // The background colour sits beneath everything, and the test tag marks the whole onboarding
    // root.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .testTag("engine.onboarding"),
        contentAlignment = Alignment.TopStart
    ) {
        // The lambda is remembered against its three inputs and evaluates tourProgress on every
        // call, so each reader gets the pager position at that moment rather than a value captured
        // at composition.
        val progressProvider = remember(state, pagerState, component) {
            { tourProgress(pagerState, component, state) }
        }
        // Drawn first in the Box, so every stage below is drawn on top of the backdrop.
        ShaderBackdrop(progressProvider)

        // All tour steps share one key, so only stage changes go through AnimatedContent.
        val currentStage = if (stepValue(state).tourStep) OnboardingStep.Welcome else stepValue(state)
        // StageFor draws the stage directly, with no transition.
        if (reduceMotion) {
            StageFor(currentStage, component, pagerState)
        } else {
            // Keyed on currentStage, which is Welcome for every tour step. Swiping between tour
            // pages therefore never restarts this crossfade; only a move to Task or Request does.
            AnimatedContent(
                targetState = currentStage,
                transitionSpec = { fadeTransform() },
                label = "onboarding-page"
            ) { stage ->
                if (stage.tourStep) {
                    Tour(component, pagerState)
                } else {
                    // Any other non-tour stage renders nothing inside the transition.
                    when (stage) {
                        OnboardingStep.Task -> TaskPage(component)
                        OnboardingStep.Request -> RequestPage(component)
                        else -> Unit
                    }
                }
            }
        }
    }
}

/** Renders the page for one onboarding stage without animation. */
@Composable
private fun StageFor(stage: OnboardingStep, component: OnboardingComponent, pager: PagerState) {
    // Every stage other than Task and Request, Welcome included, falls through to the tour pager.
    when (stage) {
        OnboardingStep.Task -> TaskPage(component)
        OnboardingStep.Request -> RequestPage(component)
        else -> Tour(component, pager)
    }
}

/** The request page. Renders nothing while no step is selected. */
@Composable
private fun RequestPage(component: OnboardingComponent) {
  val strings = LocalStringResolver.current
  val dims = LocalSpacing.current
  // The selected task decides both whether the page shows and which title it uses.
  val step by component.selectedTaskFlow.collectAsState()
  // Left as a State so the content below reads the draft lazily and recomposes only where it is
  // read.
  val draft = component.draftFlow.collectAsState()
  // Returns before drawing the frame when no task is chosen. Both flows above are still collected
  // first, so composition order stays stable across recompositions.
  val stepValue = step ?: return
  // The foot is the back-button overload of RequestPage, and the content is the ColumnScope
  // overload of RequestPageContent.
  OnboardingPageFrame(
    id = "request",
    skip = component::skipOnboarding,
    note = true,
    centred = false,
    foot = { RequestPage(component, strings, this) },
  ) {
    RequestPageContent(dims, strings, stepValue, component, draft)
  }
}

/**
 * True when the window is wider than the large-width breakpoint. Breakpoints are dp, so the px
 * width is converted to dp first.
 */
@Composable
fun wideWindow(): Boolean {
  // Example: a container 2000 px wide at density 2.5 converts to 800 dp, and that dp value is
  // compared with the breakpoint.
  val density = LocalDensity.current
  val width = LocalWindowInfo.current.containerSize.width
  // The comparison is strict, so a width exactly equal to the breakpoint is not wide.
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
  // Both size flags are read once per composition of the frame and passed down, rather than
  // re-read in the body.
  val wideWindow = wideWindow()
  val statusBarSize = tallWindow()
  // Built with the same key function tour pages use, so tests locate task and request frames the
  // same way as tour pages.
  val modifier = Modifier.testTag(UiKeys.onboardingStepKey(id))
  // A transparent container lets the shader backdrop behind the root show through. innerPadding
  // carries the space taken by the top and bottom bars into the body.
  Scaffold(
    modifier = modifier,
    topBar = { OnboardingTopBar(dims, skip, strings) },
    bottomBar = { PageFrame(dims, note, statusBarSize, foot) },
    containerColor = Color.Transparent,
  ) { innerPadding ->
    OnboardingPageFrameBody(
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
internal fun SubscriptionNote() {
  val strings = LocalStringResolver.current
  val text = strings.resolve(UiString.ONBOARDING_SUBSCRIPTION)
  val style = MaterialTheme.typography.bodySmall
  val textColor = MaterialTheme.colorScheme.onSurfaceVariant
  // Full width with centred alignment, so the note centres under content of any width.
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
internal fun MainButton(
  text: String,
  testTag: String,
  enabled: Boolean = true,
  modifier: Modifier = Modifier.fillMaxWidth(),
  onClick: () -> Unit,
) {
  // The caller's modifier comes first and the minimum height, hover cursor and test tag are
  // appended after it. Passing any modifier drops the default fillMaxWidth but keeps those three.
  Button(
    onClick = onClick,
    enabled = enabled,
    colors = AccentControls.button(),
    modifier =
      modifier.heightIn(min = Dimens2.buttonHeight).hoverHandCursor(enabled)
        .testTag(testTag),
  ) {
    MainButtonLabel(text)
  }
}

/**
 * Wraps the task choice in the shared frame with the note shown and content not centred. The
 * selection is passed as a State, so the actions read the latest choice when clicked.
 */
@Composable
private fun TaskPage(component: OnboardingComponent) {
    val resolver = LocalStringResolver.current
    val theme = LocalSpacing.current
    val task = component.selectedTaskFlow.collectAsState()
    OnboardingPageFrame(
        "task",
        component::skipOnboarding,
        true,
        false,
        { TaskPageActions(theme, component, resolver, task) },
        { TaskPageContent(component) },
    )
}

/**
 * These readers return state.value at call time, so a composable or lambda that calls them
 * subscribes to that state.
 */
private fun pageValue(state: State<OnboardingStep>): OnboardingStep = state.value

private fun stepValue(state: State<OnboardingStep>): OnboardingStep = state.value

private fun dpValue(state: State<Dp>): Dp = state.value

private fun fieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun setFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun taskValue(state: State<FirstTask>): FirstTask = state.value

private fun textValue(state: State<String>): String = state.value

private fun selectedTaskValue(state: State<FirstTask?>): FirstTask? = state.value

/**
 * Used as the pager's page count, so the tour has exactly one page per entry in tourSteps.
 */
private fun tourStepCount(component: OnboardingComponent): Int = component.tourSteps.size

// Indicator position: follows the pager on tour pages, otherwise shows every step as done.
private fun tourProgress(pagerState: PagerState, component: OnboardingComponent, page: State<OnboardingStep>): Float =
    if (pageValue(page).tourStep) {
        // Example: on page 1 dragged a quarter toward page 2, the value is 1 + 0.25 = 1.25. The
        // offset fraction can also be negative while dragging back toward the previous page.
        pagerState.currentPage + pagerState.currentPageOffsetFraction
    } else {
        // Example: with three tour steps, every non-tour stage reports 3.0, one past the last page
        // index.
        component.tourSteps.size.toFloat()
    }

/**
 * Default fade specs run together, so the outgoing and incoming stages overlap for the whole
 * change.
 */
private fun AnimatedContentTransitionScope<OnboardingStep>.fadeTransform(): ContentTransform =
    fadeIn() togetherWith fadeOut()

/**
 * An AnimatedContentScope extension, so it can only be called inside an AnimatedContent content
 * lambda, where transition is available.
 */
@Composable
private fun AnimatedContentScope.AnimatedTourPage(
    component: OnboardingComponent,
    pagerState: PagerState,
    page: OnboardingStep,
) {
    // Hide the outgoing page from accessibility while it fades out
    val semanticsModifier = if (transition.targetState == EnterExitState.PostExit) {
        // An empty clear-and-set block strips all semantics from the leaving content, so screen
        // readers skip it while it fades out.
        Modifier.clearAndSetSemantics { }
    } else Modifier

    Box(modifier = semanticsModifier) {
        // Delegates to StageFor, so Task and Request keep their own pages and every other step
        // shows the tour.
        StageFor(page, component, pagerState)
    }
}

@Composable
internal fun RowScope.SkipButtonLabel(resolver: StringResolver) {
    // Held to one line so a long translation cannot make the top bar taller.
    Text(resolver.resolve(UiString.ONBOARDING_SKIP), maxLines = 1)
}

@Composable
internal fun CurrentTourPage(component: OnboardingComponent, page: OnboardingStep) {
    // Always active, so this page's scene plays whenever it is shown.
    TourPage(page, component, true)
}

@Composable
internal fun PagerScope.TourPagerPage(component: OnboardingComponent, pagerState: PagerState, index: Int) {
    // Only the page matching currentPage is active, so scenes on neighbouring pages stay paused.
    // index must be a valid position in tourSteps.
    TourPage(component.tourSteps[index], component, index == pagerState.currentPage)
}

@Composable
internal fun RowScope.HaveAccountLabel(resolver: StringResolver) {
    AppText(resolver.resolve(UiString.ONBOARDING_HAVE_ACCOUNT), textAlign = TextAlign.Center)
}

/**
 * Welcome has no entry here; its title comes from LocalPrimaryText and its body from
 * the tagline.
 */
private val pageTextKeys=mapOf(OnboardingStep.Pictures to(UiString.TOUR_PICTURES_TITLE to UiString.TOUR_PICTURES_BODY),OnboardingStep.Pages to(UiString.TOUR_PAGES_TITLE to UiString.TOUR_PAGES_BODY),OnboardingStep.Sources to(UiString.TOUR_SOURCES_TITLE to UiString.TOUR_SOURCES_BODY))
/**
 * Cap in dp on the artwork size when isWide is false.
 */
private const val regularMaxWidth=620F
/**
 * Cap in dp on the artwork size when isWide is true.
 */
private const val bodySpacing=760F
/**
 * Marks the node as a heading, so screen readers can jump between page titles.
 */
private fun SemanticsPropertyReceiver.setHeadingSemantics(){heading()}
@Composable private fun TourPage(dimens:Spacing,isWide:Boolean,scrollState:ScrollState,step:OnboardingStep,pageKey:String,resolver:StringResolver,playing:Boolean,scope:BoxWithConstraintsScope){
// Artwork fits the width inside the paddings, half the height and a cap per layout
val horizontalSpace=scope.maxWidth-dimens.screenPadding*2
// Example: maxWidth 400 dp with 16 dp padding gives 368; half of an 800 dp height gives 400; the
// narrow cap is 620. The artwork therefore gets 368 dp.
val artworkSize=minOf(horizontalSpace,scope.maxHeight*0.5f,if(isWide)bodySpacing.dp else regularMaxWidth.dp)
// The column scrolls, so tall text plus artwork stays reachable on short windows. When everything
// fits, the items are centred vertically. Welcome is centred horizontally and the other steps are
// start-aligned.
Column(modifier=Modifier.fillMaxSize().verticalScroll(scrollState).padding(horizontal=dimens.screenPadding),verticalArrangement=Arrangement.spacedBy(dimens.itemSpacing,Alignment.CenterVertically),horizontalAlignment=if(step==OnboardingStep.Welcome)Alignment.CenterHorizontally else Alignment.Start){
// The box reserves at least the artwork size, so the text does not shift while a scene is still
// drawing or smaller.
Box(modifier=Modifier.fillMaxWidth().heightIn(min=artworkSize),contentAlignment=Alignment.Center){
when(step){OnboardingStep.Welcome->LivingMark(size=artworkSize)
// The pictures scene is drawn at three quarters of the slot. Example: a 368 dp slot gives 276 dp.
OnboardingStep.Pictures->PicturesScene(active=playing,size=artworkSize*0.75f)
OnboardingStep.Pages->PagesScene(active=playing,size=artworkSize)
OnboardingStep.Sources->SourcesScene(active=playing,size=artworkSize)
else->{}}}
// The Welcome title is the app's primary text, not a resolved string. Its style switches between
// two typography entries by width.
if(step==OnboardingStep.Welcome){Text(LocalPrimaryText.current,Modifier.testTag(UiKeys.onboardingTitleKey(pageKey)).semantics(mergeDescendants=false)
{setHeadingSemantics()},style=if(isWide)MaterialTheme.typography.headlineLarge.copy(fontWeight=FontWeight.SemiBold)else MaterialTheme.typography.displayMedium.copy(fontWeight=FontWeight.SemiBold),textAlign=TextAlign.Center)
// getValue throws for any step missing from pageTextKeys. Only Pictures, Pages and Sources are
// present, so any other non-Welcome step reaching this branch fails.
AppText(resolver.resolve(UiString.ONBOARDING_TAGLINE),Modifier.fillMaxWidth().widthIn(max=Dimens2.contentMaxWidth),MaterialTheme.typography.titleMedium,MaterialTheme.colorScheme.onSurfaceVariant,textAlign=TextAlign.Center)}else{val(titleKey,bodyKey)=pageTextKeys.getValue(step)
// Uses the same title tag key as Welcome, so tests find every tour title the same way.
AppText(resolver.resolve(titleKey),Modifier.fillMaxWidth().testTag(UiKeys.onboardingTitleKey(pageKey)).semantics(mergeDescendants=false)
{setHeadingSemantics()},if(isWide)MaterialTheme.typography.headlineMedium.copy(fontWeight=FontWeight.SemiBold)else MaterialTheme.typography.headlineLarge.copy(fontWeight=FontWeight.SemiBold))
// The body text has no width cap, unlike the Welcome tagline above it.
Text(text=resolver.resolve(bodyKey),color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.bodyLarge)}}}

// Request page content: a text field seeded with the current title, and a
// send button that is enabled once the title is not blank.
@Composable private fun RequestPageContent(
    spacing: Spacing, firstTask: FirstTask, component: OnboardingComponent,
    title: State<String>, resolver: StringResolver
) {
    Column(
        modifier = Modifier.padding(spacing.screenPadding),
        verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // The field is seeded once per task, from the draft text with the cursor at its end.
        // Example: a draft of 9 characters puts the cursor at 9. Later draft changes from
        // elsewhere do not reset the field until the task changes.
        val fieldState = remember(firstTask) {
            mutableStateOf(TextFieldValue(textValue(title), TextRange(textValue(title).length)))
        }
        // Reading the value here subscribes this content to local edits, including cursor and
        // selection moves.
        val value = fieldValue(fieldState)
        // Edits go through onTextChanged, which updates both this field and the component's draft.
        // The transparent container and indicator colours let the surrounding Surface colour show.
        TextField(
            value = value,
            onValueChange = { newValue -> onTextChanged(component, fieldState, newValue) },
            modifier = Modifier.fillMaxWidth().testTag("engine.onboarding.request.field"),
            textStyle = MaterialTheme.typography.bodyLarge,
            minLines = 4,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Remembered per component, so the button gets the same click reference across
            // recompositions.
            val sendTap = remember(component) { component::send }
            // Availability follows the component's draft, not the local field. Example: a draft of
            // only spaces is blank, so send stays disabled.
            val available = textValue(title).isNotBlank()
            // The colours come from LocalColorScheme rather than MaterialTheme, and the hover
            // cursor is passed the same enabled flag as the button.
            FilledIconButton(
                onClick = sendTap,
                modifier = Modifier.size(Dimens2.buttonHeight).hoverHandCursor(available)
                    .testTag("engine.onboarding.request.send"),
                enabled = available,
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = LocalColorScheme.current.primary,
                    contentColor = LocalColorScheme.current.onPrimary
                )
            ) { SendIcon(resolver) }
        }
    }
}

// Body of the request page: title and hint, then the card holding the request itself.
@Composable
private fun ColumnScope.RequestPageContent(
    dimens: Spacing,
    strings: StringResolver,
    page: FirstTask,
    component: OnboardingComponent,
    state: State<String>,
) {
    // Wide layouts use the smaller headline.
    val titleStyle = if (wideWindow()) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineLarge
    // The title comes from the chosen task and is marked as a heading; the hint below it is fixed
    // text.
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            strings.resolve(page.title),
            Modifier
                .fillMaxWidth()
                .testTag(UiKeys.onboardingTitleKey("request"))
                .semantics { heading() },
            titleStyle.copy(fontWeight = FontWeight.SemiBold),
        )
        Text(
            text = strings.resolve(UiString.ONBOARDING_REQUEST_HINT),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // A section gap separates the header from the request card.
    Spacer(Modifier.height(dimens.sectionGap))

    // The card calls the other RequestPageContent overload. Kotlin picks it by parameter types,
    // since it takes Spacing, FirstTask, component, State and resolver in that order.
    Surface(
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        RequestPageContent(dimens, page, component, state, strings)
    }
}

// Transparent top bar of an onboarding page; shows a skip button when skipping is allowed.
@Composable
private fun OnboardingTopBar(
    dimens: Spacing,
    onSkip: (() -> Unit)?,
    strings: StringResolver,
) {
    // An empty title leaves only the actions. Through OnboardingPageFrame the skip lambda is
    // non-null, so framed pages always show skip.
    TopAppBar(
        title = {},
        actions = {
            if (onSkip != null) {
                TextButton(
                    onClick = onSkip,
                    modifier = Modifier.testTag("engine.onboarding.skip"),
                ) {
                    Text(strings.resolve(UiString.ONBOARDING_SKIP), maxLines = 1)
                }
            }
        },
        expandedHeight = Dimens2.headerHeight,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

private const val PAGE_COUNT = 4
private const val DISABLED_ALPHA = 0.12f

// Page frame body: fills the area inside the scaffold insets and centers the page at the top.
@Composable
private fun OnboardingPageFrameBody(
    showBack: Boolean,
    showSkip: Boolean,
    dimens: Spacing,
    content: @Composable ColumnScope.() -> Unit,
    showNext: Boolean,
    showDots: Boolean,

    insets: PaddingValues,
) {
    // The insets are applied before constraints are measured, so PageContent sees only the space
    // between the top and bottom bars.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().padding(insets),
        contentAlignment = Alignment.TopCenter,
    ) {
        PageContent(showBack, showSkip, dimens, showNext, showDots, content)
    }
}

// Label shown inside the main button.
@Composable
private fun MainButtonLabel(text: String) {
    // The text is centred so labels stay balanced in a weighted, narrower button.
    AppText(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        textAlign = TextAlign.Center,
    )
}

/**
 * Does nothing when no task is selected. Otherwise it submits the task's starter text, resolved to
 * a string, as the draft.
 */
private fun dispatchSelected(state: State<FirstTask?>, component: OnboardingComponent, resolver: StringResolver) {
    selectedTaskValue(state)?.let {
        component.submitDraft(resolver(it.starterText))
    }
}

@Composable
private fun ColumnScope.TaskPageActions(
    dimens: Spacing,
    component: OnboardingComponent,
    resolver: StringResolver,
    selectedTourPage: State<FirstTask?>,
) {
    // Back and Continue share one row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back appears only when the component reports it can go back; otherwise continue takes
        // the whole row.
        if (component.canGoBack()) {
            // Remembered per component, so the back handler reference stays stable across
            // recompositions.
            val onBack = remember(component) { component::back }
            TextButton(
                onClick = onBack,
                modifier = Modifier
                    .heightIn(min = dimens.minTouchTarget)
                    .testTag("engine.onboarding.back"),
            ) { Text(resolver(UiString.BACK), maxLines = 1) }
        }
        // Continue is disabled until some task is picked, so dispatchSelected usually has a value
        // to submit.
        val enabled = selectedTaskValue(selectedTourPage) != null
        // weight(1f) replaces MainButton's default full width, so continue fills whatever width
        // back leaves. The click reads the selection at click time.
        MainButton(
            text = resolver(UiString.PURCHASE_CONTINUE),
            testTag = "engine.onboarding.next",
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = { dispatchSelected(selectedTourPage, component, resolver) },
        )
    }
}

private fun SemanticsPropertyReceiver.markHeading() {
    heading()
}

private fun onTaskSelected(component: OnboardingComponent, task: FirstTask) {
    component.selectTask(task)
}

/**
 * Shared by the fade and slide tweens in AnimatedPageLayout.
 */
internal val easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

/**
 * Fraction of the content width used as the starting slide offset. Example: 400 px wide starts 48
 * px away.
 */
private const val PAGE_OFFSET_FRACTION = 0.12f

@Composable
private fun TaskPageContent(component: OnboardingComponent) {
    val dims = LocalSpacing.current
    val strings = LocalStringResolver.current
    // Collected by delegate, so each tile's picked flag recomputes when the selection changes.
    val selected by component.selectedTaskFlow.collectAsState()
    // The task page slides in from the end side each time it enters composition.
    AnimatedPageLayout(slideFromEnd = true) {
        // A smaller headline on compact layouts.
        val headingStyle =
            if (isCompactWidth()) {
                MaterialTheme.typography.headlineMedium
            } else {
                MaterialTheme.typography.headlineLarge
            }
        Column(
            verticalArrangement = Arrangement.spacedBy(dims.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = strings[UiString.ONBOARDING_TASK_TITLE],
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .testTag(UiKeys.onboardingTitleKey("task"))
                        .semantics { heading() },
                style =
                    headingStyle.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
            )
            Text(
                text = strings[UiString.ONBOARDING_TASK_SUBTITLE],
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        Spacer(Modifier.height(dims.sectionGap))

        // A single-select group that adapts to the window width: two tiles per row
        // on wide layouts, one full-width tile per row on compact.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(dims.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // Example: five entries become rows of 2, 2 and 1 on wide windows. The last tile fills
            // its row alone, because weight splits only among tiles in the same row.
            FirstTask.entries.chunked(if (wideWindow()) 2 else 1).forEach { rowTasks ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(dims.itemSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // picked compares by equality with the collected selection, so at most one
                    // tile shows as picked. Tapping a tile selects that task.
                    rowTasks.forEach { item ->
                        TaskTile(
                            task = item,
                            label = strings[item.title],
                            picked = selected == item,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            tag = UiKeys.onboardingTaskKey(item.lowerName()),
                            onPick = { component.selectTask(item) },
                        )
                    }
                }
            }
        }
    }
}

/** One tour page sized against the space it is given; [active] plays its scene. */
@Composable
private fun TourPage(page: OnboardingStep, component: OnboardingComponent, active: Boolean) {
    // Each page remembers its own scroll state, so scrolling one tour page does not move another.
    val scroll = rememberScrollState()
    // The step key uses the lowercase enum name, matching the id strings the frame uses for task
    // and request.
    BoxWithConstraints(Modifier.fillMaxSize().testTag(UiKeys.onboardingStepKey(page.name.lowercase()))) {
        // Passes the BoxWithConstraints scope, so the inner overload can size the artwork from
        // maxWidth and maxHeight.
        TourPage(LocalSpacing.current, wideWindow(), scroll, page, page.name.lowercase(), LocalStringResolver.current, active, this)
    }
}

/** True when the window is at least as tall as the large-width breakpoint: the note then sits below the content. */
@Composable
private fun tallWindow(): Boolean =
    with(LocalDensity.current) { LocalWindowInfo.current.containerSize.height.toDp() } >= Breakpoints.widthLarge

/** The request page's foot: back to the task choice. */
@Composable
private fun RequestPage(component: OnboardingComponent, strings: StringResolver, scope: ColumnScope) {
    // Unlike the task page foot, this back button is shown without a canGoBack check. The scope
    // parameter is not read.
    TextButton(onClick = component::back, modifier = Modifier.testTag("engine.onboarding.back")) {
        Text(strings(UiString.BACK), maxLines = 1)
    }
}

/** A page column that slides in from the end (or the start) with [easing]. */
@Composable
private fun AnimatedPageLayout(slideFromEnd: Boolean, content: @Composable ColumnScope.() -> Unit) {
    // Starting at false and targeting true makes AnimatedVisibility run the enter animation on
    // first composition. Setting true again on later compositions changes nothing.
    val shown = remember { MutableTransitionState(false) }.apply { targetState = true }
    // Fade and slide run together with the same duration and easing. The slide starts from a
    // signed fraction of the content width.
    AnimatedVisibility(
        visibleState = shown,
        enter = fadeIn(tween(TRANSITION_DURATION_MILLIS, easing = easing)) + slideInHorizontally(tween(TRANSITION_DURATION_MILLIS, easing = easing)) { width ->
            ((if (slideFromEnd) width else -width) * PAGE_OFFSET_FRACTION).toInt()
        },
    ) {
        // The content lambda keeps its ColumnScope receiver through this Column.
        Column(content = content)
    }
}

/** Keeps the typed text in the field and hands it to the component as the draft. */
private fun onTextChanged(component: OnboardingComponent, field: MutableState<TextFieldValue>, value: TextFieldValue) {
    // The local field is updated first, so cursor and selection survive; only the text reaches the
    // component.
    setFieldValue(field, value)
    component.updateDraft(value.text)
}

@Composable
private fun SendIcon(resolver: StringResolver) {
    // The auto-mirrored icon flips in right-to-left layouts, and its description is read by screen
    // readers.
    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = resolver(UiString.SEND))
}
