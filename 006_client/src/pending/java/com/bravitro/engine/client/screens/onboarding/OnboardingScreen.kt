package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.bravitro.engine.client.strings.UiString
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

    val step by component.stepFlow.collectAsState()
    // indexOf gives -1 for a step outside tourSteps, and that case is clamped to page 0.
    val page = component.tourSteps.indexOf(step).coerceAtLeast(0)

    // Drive the pager from the selected step.
    LaunchedEffect(page) {
        // Without this check, the settled page reported back through onPageSettled would start a
        // fresh scroll to the page the pager is already on.
        if (pager.currentPage != page) {
            if (reducedMotion) pager.scrollToPage(page)
            else pager.animateScrollToPage(page, animationSpec = tween(500, easing = easeOutCubic))
        }
    }
    // Mirror the settled page back to the component. Track the settled page rather
    // than one mid-drag, and drop the initial value.
    LaunchedEffect(pager) {
        // settledPage changes only when a scroll comes to rest, so an animated jump across several
        // pages reports just its final page.
        snapshotFlow { pager.settledPage }
            .drop(1)
            .collect { settled -> component.onPageSettled(settled) }
    }

    // Wide windows cap the column at widthMedium, and other windows cap it at widthLarge.
    val pagerModeWide = isWideWindow()
    Box(modifier = Modifier.fillMaxSize().safeDrawingPadding(), contentAlignment = Alignment.TopCenter) {
    Column(
        Modifier.widthIn(max = if (pagerModeWide) Breakpoints.widthMedium else Breakpoints.widthLarge).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Skip affordance first, top-right.
        Row(
            Modifier.fillMaxWidth().height(dimens.touchTarget).padding(horizontal = dimens.rowPadding),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
                // The first page, including the -1 fallback, shows no skip control.
                if (page > 0) {
                    TextButton(onClick = component::skipTour, modifier = Modifier.testTag("engine.onboarding.skip")) {
                        SkipButtonLabel(strings)
                    }
                }
            }

            // Horizontal swipe: swipe left for the next page, swipe right for the previous one.
            // With reduced motion the pages crossfade instead of sliding in a pager.
            val pagerModifier = Modifier.weight(1f).fillMaxWidth()
            if (reducedMotion) {
                Crossfade(
                    targetState = step,
                    modifier = pagerModifier.pointerInput(Unit) {
                        // Pointer input is keyed on Unit, so this block is never restarted and
                        // would see stale captured values; it reads stepFlow.value for the current
                        // step instead of using step or page. drag is in pixels and is reset at
                        // each gesture start.
                        var drag = 0f
                        detectHorizontalDragGestures(
                            onDragStart = { drag = 0f },
                            onDragEnd = {
                                if (drag < -80f) {
                                    component.next()
                                } else if (drag > 80f && component.tourSteps.indexOf(component.stepFlow.value) > 0) {
                                    component.previousStep()
                                }
                            },
                            onHorizontalDrag = { _, amount -> drag += amount },
                        )
                    },
                    label = "tour-page",
                ) { current ->
                    TourPageItem(component, current)
                }
            } else {
                // In this mode, swipes go through the pager and reach the component only through
                // the settledPage collector above.
                HorizontalPager(state = pager, modifier = pagerModifier) { index ->
                    PagerTourPage(component, pager, index)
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
                verticalArrangement = Arrangement.spacedBy(dimens.spacingMedium),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This checks the step itself, not the page index, so a Welcome step outside
                // tourSteps still gets the welcome buttons.
                val onWelcome = step == OnboardingStep.Welcome
                if (onWelcome) {
                    MainButton(
                        text = strings[UiString.ONBOARDING_SEE_WHAT_IT_DOES],
                        testTag = "engine.onboarding.get_started",
                        onClick = component::next,
                    )
                    TextButton(onClick = component::signIn, modifier = Modifier.heightIn(min = dimens.touchTarget).testTag("engine.onboarding.have_account")) {
                        HaveAccountLabel(strings)
                    }
                } else {
                    MainButton(
                        text = strings[UiString.NEXT],
                        testTag = "engine.onboarding.next",
                        onClick = component::next,
                    )
                }
            }
        }
    }
}
