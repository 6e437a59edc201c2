package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.backdrop.LivingMark
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.Dimens2

/**
 * Welcome has no entry here; its title comes from LocalPrimaryText and its body from
 * the tagline.
 */
private val pageTextKeys=mapOf(OnboardingStep.Pictures to(UiString.ONBOARDING_PICTURES_TITLE to UiString.ONBOARDING_PICTURES_BODY),OnboardingStep.Pages to(UiString.ONBOARDING_PAGES_TITLE to UiString.ONBOARDING_PAGES_BODY),OnboardingStep.Sources to(UiString.ONBOARDING_SOURCES_TITLE to UiString.ONBOARDING_SOURCES_BODY))
private const val regularMaxWidth=620F
private const val bodySpacing=760F
private fun SemanticsPropertyReceiver.setHeadingSemantics(){heading()}
/**
 * Renders one onboarding page: artwork sized from the BoxWithConstraints scope, then a heading and
 * body text in a scrolling column.
 */
@Composable private fun TourPage(dimens:Spacing,isWide:Boolean,scrollState:ScrollState,step:OnboardingStep,pageKey:String,resolver:StringResolver,playing:Boolean,scope:BoxWithConstraintsScope){
// Artwork fits the width inside the paddings, half the height and a cap per layout
val horizontalSpace=scope.maxWidth-dimens.screenPadding()*2
// Wide layouts cap at 760dp, others at 620dp. Example: a 400x800dp screen with 16dp padding gives
// min(368, 400, 620) = 368dp.
val artworkSize=minOf(horizontalSpace,scope.maxHeight*0.5f,if(isWide)bodySpacing.dp else regularMaxWidth.dp)
// Welcome content is centred horizontally; the other pages are start-aligned.
Column(modifier=Modifier.fillMaxSize().verticalScroll(scrollState).padding(horizontal=dimens.screenPadding()),verticalArrangement=Arrangement.spacedBy(dimens.itemSpacing(),Alignment.CenterVertically),horizontalAlignment=if(step==OnboardingStep.Welcome)Alignment.CenterHorizontally else Alignment.Start){
Box(modifier=Modifier.fillMaxWidth().heightIn(min=artworkSize),contentAlignment=Alignment.Center){
when(step){OnboardingStep.Welcome->LivingMark(size=artworkSize)
// This scene is drawn at 75% of artworkSize, but the Box still reserves the full artworkSize
// height.
OnboardingStep.Pictures->TourScenes.picturesScene(isPlaying=playing,size=artworkSize*0.75f)
OnboardingStep.Pages->TourScenes.pagesScene(isPlaying=playing,size=artworkSize)
OnboardingStep.Sources->TourScenes.sourcesScene(isPlaying=playing,size=artworkSize)
else->{}}}
// The tag includes pageKey so each page's title can be found on its own; heading semantics let
// screen readers jump to it.
if(step==OnboardingStep.Welcome){Text(LocalPrimaryText.current,Modifier.testTag(UiKeys.onboardingTitleKey(pageKey)).semantics(mergeDescendants=false)
{setHeadingSemantics()},style=if(isWide)MaterialTheme.typography.headlineLarge.copy(fontWeight=FontWeight.SemiBold)else MaterialTheme.typography.displayMedium.copy(fontWeight=FontWeight.SemiBold),textAlign=TextAlign.Center)
// getValue throws for a step with no entry, so every step other than Welcome must be listed in
// pageTextKeys.
AppText.Text(resolver.resolve(UiString.ONBOARDING_TAGLINE),Modifier.fillMaxWidth().widthIn(max=Dimens2.maxTextWidth),MaterialTheme.typography.titleMedium,MaterialTheme.colorScheme.onSurfaceVariant,textAlign=TextAlign.Center)}else{val(titleKey,bodyKey)=pageTextKeys.getValue(step)
AppText.Text(resolver.resolve(titleKey),Modifier.fillMaxWidth().testTag(UiKeys.onboardingTitleKey(pageKey)).semantics(mergeDescendants=false)
{setHeadingSemantics()},if(isWide)MaterialTheme.typography.headlineMedium.copy(fontWeight=FontWeight.SemiBold)else MaterialTheme.typography.headlineLarge.copy(fontWeight=FontWeight.SemiBold))
Text(text=resolver.resolve(bodyKey),color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.bodyLarge)}}}
