package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.components.backdrop.Backdrop
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.reducedMotionLocal

/** Title and body strings for each tour page. */
private val TOUR_COPY: Map<OnboardingStep, Pair<UiString, UiString>> = mapOf(
    OnboardingStep.Pictures to (UiString.TOUR_PICTURES_TITLE to UiString.TOUR_PICTURES_BODY),
    OnboardingStep.Pages to (UiString.TOUR_PAGES_TITLE to UiString.TOUR_PAGES_BODY),
    OnboardingStep.Sources to (UiString.TOUR_SOURCES_TITLE to UiString.TOUR_SOURCES_BODY)
)

private val EMPHASIZED_EASING = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)

private const val TRANSITION_DURATION_MILLIS = 500

private const val SLIDE_DISTANCE = 80.0f

private const val FADE_FRACTION = 0.5f

private val PRIMARY_SPACING = Dimens2.primarySpacing

private val SECONDARY_SPACING = Dimens2.secondarySpacing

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
    val state = component.stepFlow.collectAsState()
    val reduceMotion = reducedMotionLocal.current

    // Start the pager on the current step's tour page, or on the first page
    val tourPages = component.tourSteps
    // indexOf gives -1 when the current step is not a tour page, such as Task or Request, and the
    // clamp turns that into page 0. This value is only read when the pager state is first created.
    val initialPage = tourPages.indexOf(readTourPage(state)).coerceAtLeast(0)
    // pageCount is a lambda, so the pager reads the count from the component each time it needs it
    // rather than fixing it now.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
        pageCount = { countPages(component) }
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .testTag("engine.onboarding"),
        contentAlignment = Alignment.TopStart
    ) {
        // Keyed on the State holder, not its value, so one lambda survives step changes and reads
        // the latest step each time it runs.
        val progressProvider = remember(state, pagerState, component) {
            { pageProgress(pagerState, component, state) }
        }
        Backdrop(progressProvider)

        // All tour steps share one key, so only stage changes go through AnimatedContent.
        val currentStage = if (readTourPage(state).tourStep) OnboardingStep.Welcome else readTourPage(state)
        if (reduceMotion) {
            StageFor(currentStage, component, pagerState)
        } else {
            AnimatedContent(
                targetState = currentStage,
                transitionSpec = { createPageTransition(this) },
                label = "onboarding-page"
            ) { stage ->
                if (stage.tourStep) {
                    // The pager state lives outside AnimatedContent, so the tour keeps its page
                    // when the stage switches away and back.
                    Tour(component, pagerState)
                } else {
                    // Non-tour steps other than Task and Request render an empty stage here.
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
    // Every step besides Task and Request, including Welcome, shows the tour.
    when (stage) {
        OnboardingStep.Task -> TaskPage(component)
        OnboardingStep.Request -> RequestPage(component)
        else -> Tour(component, pager)
    }
}
