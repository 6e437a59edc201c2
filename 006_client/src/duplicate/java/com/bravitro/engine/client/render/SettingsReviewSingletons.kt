/*
 * Holds one shared set of composable lambdas, each built once with this singleton object. Each
 * lambda calls a private composable that renders one screen piece. Some pieces get sample values
 * from ReviewDataProvider. Others get null, a fixed label or a no-op function, so callers need no
 * state of their own. Three lambdas take a callback argument so they fit a one-argument function
 * type.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.render.component.ReviewDataProvider
import com.bravitro.engine.client.screens.ActionButton3
import com.bravitro.engine.client.screens.BannerSection
import com.bravitro.engine.client.screens.ComposableSection
import com.bravitro.engine.client.screens.ProjectsListContent
import com.bravitro.engine.client.screens.ScreenHost2
import com.bravitro.engine.client.screens.audio.AudioJobState
import com.bravitro.engine.client.screens.privacy.PrivacyScreen

object SettingsReviewSingletons {
    /**
     * Each property is set once when the object is initialized, so every read returns the same
     * lambda instance.
     */
    val firstLambda: @Composable () -> Unit = { renderNullActionButton() }

    val secondLambda: @Composable () -> Unit = { renderFirstScreenContent() }

    val thirdLambda: @Composable () -> Unit = { renderSecondScreenContent() }

    val fourthLambda: @Composable () -> Unit = { renderActionRow() }

    val fifthLambda: @Composable () -> Unit = { renderThirdScreenContent() }

    val sixthLambda: @Composable () -> Unit = { renderEmptyBackAction() }

    val seventhLambda: @Composable () -> Unit = { renderCombinedContent() }

    val eighthLambda: @Composable (() -> Unit) -> Unit = { callback -> renderChatLabelButton(callback) }

    val ninthLambda: @Composable () -> Unit = { renderPlaceholderA() }

    val tenthLambda: @Composable () -> Unit = { renderPlaceholderB() }

    val eleventhLambda: @Composable (() -> Unit) -> Unit = { callback -> renderDrawerButton(callback) }

    val twelfthLambda: @Composable (() -> Unit) -> Unit = { callback -> renderCallbackPlaceholder(callback) }

    @Composable
    private fun renderNullActionButton() {
        // The call passes null, a no-op handler and false, so it depends on nothing from the
        // caller.
        PrivacyScreen.rerunContent(null, ::noOpFirst, false)
    }

    /**
     * A named no-op gives this call site a plain function reference to pass as a handler.
     */
    private fun noOpFirst() = Unit

    @Composable
    private fun renderFirstScreenContent() {
        AudioJobState.render(ReviewDataProvider.sampleAudioJob())
    }

    @Composable
    private fun renderSecondScreenContent() {
        BannerSection.render(ReviewDataProvider.sampleBanner())
    }

    @Composable
    private fun renderActionRow() {
        renderChats(null, ::noOpSecond)
    }

    private fun noOpSecond() = Unit

    @Composable
    private fun renderThirdScreenContent() {
        ComposableSection.render(ReviewDataProvider.sampleSection())
    }

    @Composable
    private fun renderEmptyBackAction() {
        ActionButton3.render(::noOpThird)
    }

    private fun noOpThird() = Unit

    @Composable
    private fun renderCombinedContent() {
        // sixthLambda is read only when this runs, after the object has finished initializing, so
        // the order of the properties above does not matter.
        ScreenHost2.render(ReviewDataProvider.sampleHostState(), sixthLambda)
    }

    @Composable
    private fun renderChatLabelButton(@Suppress("UNUSED_PARAMETER") callback: () -> Unit) {
        // Unlike renderActionRow, this passes the fixed label "chat-3" with null in the second
        // argument.
        renderChats("chat-3", null)
    }

    @Composable
    private fun renderPlaceholderA() {
    }

    @Composable
    private fun renderPlaceholderB() {
    }

    @Composable
    private fun renderDrawerButton(callback: () -> Unit) {
        // The caller's callback goes unchanged into the second argument of renderChats.
        renderChats(null, callback)
    }

    @Composable
    private fun renderCallbackPlaceholder(@Suppress("UNUSED_PARAMETER") callback: () -> Unit) {
    }
}
