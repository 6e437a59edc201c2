package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

@Composable
private fun TaskPage(component: OnboardingComponent) {
    val resolver = LocalStringResolver.current
    val theme = LocalSpacing.current
    // The State itself is handed down, so its value is read inside the content and footer rather
    // than here.
    val task = component.selectedTask.collectAsState()
    OnboardingPageScaffold(
        "task",
        component::skip,
        true,
        false,
        { TaskPageContent(theme, component, resolver, task) },
        { TaskPageFooter(theme, resolver, component, task) },
    )
}

private fun pageValue(state: State<OnboardingPage>): OnboardingPage = state.value

private fun stepValue(state: State<OnboardingPage>): OnboardingPage = state.value

private fun dpValue(state: State<Dp>): Dp = state.value

private fun fieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun setFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun taskValue(state: State<FirstTask>): FirstTask = state.value

private fun textValue(state: State<String>): String = state.value

private fun selectedTaskValue(state: State<FirstTask>): FirstTask = state.value

private fun tourStepCount(component: OnboardingComponent): Int = component.steps.size

// Indicator position: follows the pager on tour pages, otherwise shows every step as done.
private fun tourProgress(pagerState: PagerState, component: OnboardingComponent, page: State<OnboardingPage>): Float =
    if (pageValue(page).isTour) {
        // currentPageOffsetFraction is signed, so the position moves smoothly during a drag. For
        // example, page 2 dragged 30% back toward page 1 gives 2 + (-0.3) = 1.7.
        pagerState.currentPage + pagerState.currentPageOffsetFraction
    } else {
        // With 4 steps this yields 4.0, i.e. one past the last index, so every step reads as done.
        component.steps.size.toFloat()
    }

private fun AnimatedContentTransitionScope<OnboardingPage>.fadeTransform(): ContentTransform =
    fadeIn() togetherWith fadeOut()

@Composable
private fun AnimatedContentScope.AnimatedTourPage(
    component: OnboardingComponent,
    pagerState: PagerState,
    page: OnboardingPage,
) {
    // Hide the outgoing page from accessibility while it fades out
    val semanticsModifier = if (transition.targetState == EnterExitState.PostExit) {
        Modifier.clearAndSetSemantics { }
    } else Modifier

    Box(modifier = semanticsModifier) {
        renderStage(page, component, pagerState)
    }
}

@Composable
private fun RowScope.SkipButtonLabel(resolver: StringResolver) {
    // One line keeps the label from wrapping inside the row.
    Text(resolver.resolve(UiString.ONBOARDING_SKIP), maxLines = 1)
}

@Composable
private fun CurrentTourPage(component: OnboardingComponent, page: OnboardingPage) {
    // Outside the pager there is a single page, so it is always active.
    TourPage(page, component, true)
}

@Composable
private fun PagerScope.TourPagerPage(component: OnboardingComponent, pagerState: PagerState, index: Int) {
    // Only the page the pager has settled on is active, so neighbouring pages composed during a
    // swipe render as inactive. The index must stay within steps.
    TourPage(component.steps[index], component, index == pagerState.currentPage)
}

@Composable
private fun RowScope.HaveAccountLabel(resolver: StringResolver) {
    AppText(resolver.resolve(UiString.ONBOARDING_HAVE_ACCOUNT), textAlign = TextAlign.Center)
}

private fun markHeading(receiver: SemanticsPropertyReceiver) {
    // Screen readers can jump to this node when navigating by headings.
    receiver.heading()
}
