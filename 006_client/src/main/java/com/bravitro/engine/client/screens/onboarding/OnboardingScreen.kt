/*
 * Lays out the onboarding tour and the column containers that page bodies are placed in. Tour
 * collects the current step from the component, turns it into a page index, and keeps a pager in
 * sync in both directions: a step change scrolls the pager, and each page the pager settles on is
 * reported back through onPageSettled. With reduced motion the pager is replaced by a crossfade
 * with its own drag detection. PageFrame and PageContent wrap page bodies in width-capped, padded
 * columns and decide whether the subscription note goes beneath the content, and TourDots draws
 * the position indicator.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.ScrollIndicator
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.bravitro.engine.client.theme.Spacing
import kotlinx.coroutines.flow.drop

private const val LargeFraction = 0.75f
private const val SmallFraction = 0.12f

/** The onboarding tour: skip control, tour pages, progress dots and bottom buttons. */
@Composable
internal fun Tour(
    component: OnboardingComponent,
    pager: PagerState,
) {
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    val reducedMotion = LocalReducedMotion.current

    // collectAsState recomposes Tour on every step change, which recomputes page and restarts the
    // LaunchedEffect keyed on it.
    val step by component.stepFlow.collectAsState()
    // indexOf gives -1 for a step not in tourSteps; coercing to 0 makes such a step show the first
    // page, hide the skip button and highlight the first dot.
    val page = component.tourSteps.indexOf(step).coerceAtLeast(0)

    // Drive the pager from the selected step.
    LaunchedEffect(page) {
        // The guard skips scrolling when the pager is already there, such as when the step change
        // was itself caused by a settled swipe. With reduced motion the jump is immediate.
        if (pager.currentPage != page) {
            if (reducedMotion) pager.scrollToPage(page)
            else pager.animateScrollToPage(page, animationSpec = tween(500, easing = easing))
        }
    }
    // Mirror the settled page back to the component. Track the settled page rather
    // than one mid-drag, and drop the initial value.
    LaunchedEffect(pager) {
        // The settled page present when collection starts was not chosen by the user, so dropping
        // it keeps merely showing the tour from reporting a settle. Keyed on pager, the collector
        // lives as long as that pager state.
        snapshotFlow { pager.settledPage }
            .drop(1)
            .collect { settled -> component.onPageSettled(settled) }
    }

    // A wide window caps the column at widthMedium, any other at widthLarge.
    val pagerModeWide = wideWindow()
    Box(modifier = Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
    Column(
        Modifier.widthIn(max = if (pagerModeWide) Breakpoints.widthMedium else Breakpoints.widthLarge).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Skip affordance first, top-right.
        Row(
            Modifier.fillMaxWidth().height(dimens.minTouchTarget).padding(horizontal = dimens.rowPadding),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
                // Skip is hidden on the first page and calls startTask, not skipOnboarding, which
                // the welcome step's sign-in button uses.
                if (page > 0) {
                    TextButton(onClick = component::startTask, modifier = Modifier.testTag("engine.onboarding.skip")) {
                        SkipButtonLabel(strings)
                    }
                }
            }

            // Horizontal swipe: swipe left for the next page, swipe right for the previous one.
            // With reduced motion the pages crossfade instead of sliding in a pager.
            val pagerModifier = Modifier.weight(1f).fillMaxWidth()
            if (reducedMotion) {
                // Crossfade keys on the step itself and renders it with CurrentTourPage; the pager
                // is not shown here, though the effect above still moves it with scrollToPage.
                Crossfade(
                    targetState = step,
                    modifier = pagerModifier.pointerInput(Unit) {
                        // drag sums horizontal movement in pixels over one gesture and is reset at
                        // its start, so only the net distance of the finished drag counts: -120
                        // advances, +50 does nothing.
                        var drag = 0f
                        // At drag end, more than 80 px net to the left calls nextStep; more than
                        // 80 px to the right calls back, but only when the current step is past
                        // the first tour step. The step is read from stepFlow.value at that moment
                        // because pointerInput(Unit) keeps this block running across
                        // recompositions, so a step captured from composition would be stale.
                        detectHorizontalDragGestures(
                            onDragStart = { drag = 0f },
                            onDragEnd = {
                                if (drag < -80f) {
                                    component.nextStep()
                                } else if (drag > 80f && component.tourSteps.indexOf(component.stepFlow.value) > 0) {
                                    component.back()
                                }
                            },
                            onHorizontalDrag = { _, amount -> drag += amount },
                        )
                    },
                    label = "tour-page",
                ) { current ->
                    CurrentTourPage(component, current)
                }
            } else {
                // Each index is rendered by TourPagerPage with the shared pager state; swipes here
                // change settledPage, which the collector above reports.
                HorizontalPager(state = pager, modifier = pagerModifier) { index ->
                    TourPagerPage(component, pager, index)
                }
            }

            // Progress dots.
            TourDots(
                page = page,
                count = component.tourSteps.size,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = dimens.spacingLarge),
            )

            // Bottom buttons. The welcome step offers "get started" and sign-in;
            // other steps advance with "Next".
            Column(
                Modifier.fillMaxWidth().padding(horizontal = dimens.screenPadding).padding(bottom = dimens.spacingLarge),
                verticalArrangement = Arrangement.spacedBy(dimens.spacingRegular),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Chosen by step rather than page, so a step outside tourSteps that coerces to
                // page 0 still gets Next unless it is Welcome.
                val onWelcome = step == OnboardingStep.Welcome
                if (onWelcome) {
                    MainButton(
                        text = strings[UiString.ONBOARDING_SEE_WHAT_IT_DOES],
                        testTag = "engine.onboarding.get_started",
                        onClick = component::nextStep,
                    )
                    // The sign-in button calls skipOnboarding and keeps at least minTouchTarget
                    // height.
                    TextButton(onClick = component::skipOnboarding, modifier = Modifier.heightIn(min = dimens.minTouchTarget).testTag("engine.onboarding.have_account")) {
                        HaveAccountLabel(strings)
                    }
                } else {
                    MainButton(
                        text = strings[UiString.NEXT],
                        testTag = "engine.onboarding.next",
                        onClick = component::nextStep,
                    )
                }
            }
        }
    }
}

// Padded column that hosts a page's content, centered in the window's width,
// with the subscription note below it when it is not shown elsewhere.
@Composable
internal fun PageFrame(
    dimens: Spacing,
    showNote: Boolean,
    tall: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The note goes in the frame only for a short layout; when tall is true it is left out here
    // even if showNote is set.
    val showNoteInFrame = showNote && !tall
    Box(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Capped at widthMedium and centered by the surrounding Box, so wide windows get side
        // margins instead of a stretched column.
        Column(
            modifier =
                Modifier
                    .widthIn(max = Breakpoints.widthMedium)
                    .fillMaxWidth()
                    .padding(horizontal = dimens.screenPadding)
                    .padding(top = dimens.sectionGap, bottom = dimens.sheetBottom),
            verticalArrangement = Arrangement.spacedBy(dimens.sectionGap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
            if (showNoteInFrame) SubscriptionNote()
        }
    }
}

// Scrollable page body sized against the available height, with a scroll indicator
// drawn over it.
@Composable
internal fun BoxWithConstraintsScope.PageContent(
    narrow: Boolean,
    tall: Boolean,
    dimens: Spacing,
    showNote: Boolean,
    noteBelowContent: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One scroll state is shared by the scrolling column and the indicator drawn over it.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Min height is the full available height when narrow or tall, so short content still
        // fills the window and, for tall layouts that are not narrow, Arrangement.Center can
        // center it vertically; otherwise the min is only dimens.large and content sits at the
        // top. The padding follows heightIn, so it lies inside that height. With an 800 dp
        // maxHeight, a narrow layout gets 96 dp of top padding.
        Column(
            modifier =
                Modifier
                    .widthIn(
                        max = if (narrow) Breakpoints.widthMedium else Breakpoints.widthLarge,
                    ).fillMaxWidth()
                    .heightIn(
                        min = if (narrow || tall) this@PageContent.maxHeight else dimens.large,
                    ).padding(horizontal = if (narrow) dimens.large else dimens.screenPadding)
                    // A narrow layout starts 12% of the available height down.
                    .padding(top = if (narrow) this@PageContent.maxHeight * 0.12f else dimens.sectionGap, bottom = dimens.sheetBottom),
            verticalArrangement = if (tall && !narrow) Arrangement.Center else Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
            // The note appears only when both flags hold. The inner column has no item spacing, so
            // the spacer is what separates the note from the content.
            if (showNote && noteBelowContent) {
                Spacer(Modifier.height(dimens.sectionGap))

                SubscriptionNote()
            }
        }
    }
    // Placed after the scrolling column in the BoxWithConstraints scope, so it is drawn over it
    // while reading the same scroll state.
    ScrollIndicator(scrollState)
}

/** The tour's page-position dots; the selected one widens into a pill. */
@Composable
private fun TourDots(page: Int, count: Int, modifier: Modifier) {
    val dimens = LocalSpacing.current
    val colors = MaterialTheme.colorScheme
    // The position text is 1-based: page 0 of 4 is formatted with 1 and 4. clearAndSetSemantics
    // replaces the dots' own semantics so accessibility services read only this description.
    val position = LocalStringResolver.current.format(UiString.TOUR_PAGE_POSITION, page + 1, count)
    Row(
        modifier.testTag("engine.onboarding.tour_dots").clearAndSetSemantics { contentDescription = position },
        horizontalArrangement = Arrangement.spacedBy(dimens.small),
    ) {
        // Each dot animates its width between small and large when the page changes; height stays
        // small, and CircleShape clipping rounds the widened dot into a pill. The selected dot
        // uses the primary color, the rest outlineVariant.
        repeat(count) { index ->
            val width by animateDpAsState(if (index == page) dimens.large else dimens.small, label = "dot")
            Box(
                Modifier.size(width, dimens.small).clip(CircleShape)
                    .background(if (index == page) colors.primary else colors.outlineVariant),
            )
        }
    }
}
