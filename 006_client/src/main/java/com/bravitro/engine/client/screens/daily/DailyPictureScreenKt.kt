/*
 * Builds a daily picture screen with a prompt field, a Make button, optional sample prompts, an
 * error line, the current image job and a plans card. Screen data comes from the component's
 * uiState and childState flows, and the child controller's own state flow supplies the job that is
 * shown. When a job completes or a finished entry appears, component.loadClaim runs again so the
 * remaining-count line updates. DailyClaimCard and DailyPictureScreen both turn a DailyClaimOffer
 * into one status line through claimStatusText.
 */
package com.bravitro.engine.client.screens.daily

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import com.bravitro.engine.api.cost.DailyClaimOffer
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.screens.ImageInterpretFeedCard
import com.bravitro.engine.client.screens.MediaJobEntry
import com.bravitro.engine.client.screens.PictureSeriesCards
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints

/**
 * Composition local that holds an optional callback; a read outside any provider gets null.
 */
public val LocalFallbackCallback = staticCompositionLocalOf<(() -> Unit)?> { null }

@Composable
public fun DailyPictureScreen(component: DailyPictureComponent, onSeePlans: () -> Unit) {
    val t = LocalStringResolver.current
    val dimens = LocalSpacing.current
    val state by component.uiState.collectAsState()
    // Null until the component has a child controller; while it is null, jobState, entry and the
    // result area are all absent.
    val controller by component.childState.collectAsState()
    // Collected only when a controller exists, so jobState stays null before that and the result
    // section below is skipped.
    val jobState = controller?.state?.collectAsState()?.value
    // The first composition seeds the field from component.pictureName, and after that the typed
    // text survives recreation. Later changes to pictureName do not overwrite what the user typed.
    val promptState = rememberSaveable { mutableStateOf(component.pictureName) }

    // Without a finished entry, the current (or else the previous) image job is shown as one.
    val entry = jobState?.entry() ?: (jobState?.job() ?: jobState?.previousJob())?.let { job ->
        MediaJobEntry(
            SessionEventType.IMAGE_GENERATION,
            job.operationId,
            job.request.shownText,
            job.state,
            artifacts = job.artifacts.map { it.path },
            message = job.message,
        )
    }
    // Only an exact COMPLETE state counts, so a failed or running entry leaves the plans card
    // hidden unless no claims are left.
    val complete = entry?.state == MediaGenerationState.COMPLETE
    // A LaunchedEffect restarts each time its key changes, and loadClaim runs only when the key is
    // true. For example, complete going from false to true calls it once, and going back to false
    // does nothing.
    LaunchedEffect(complete) { if (complete) component.loadClaim() }
    // This key tracks whether a finished entry exists at all, whatever its state, so loadClaim
    // also runs when a finished entry arrives without being COMPLETE.
    LaunchedEffect(jobState?.entry() != null) { if (jobState?.entry() != null) component.loadClaim() }

    // Busy only while preparing or while a job runs, so the prompt field and Make button are
    // usable again after a failure.
    val busy = state.preparing || jobState?.isBusy() == true ||
        jobState?.job()?.state?.active == true
    // True only when a claim has loaded and left is exactly 0. A null claim, before loading, does
    // not block making a picture.
    val noneLeft = state.claim?.left == 0

    Box(
        Modifier.fillMaxSize().testTag("engine.daily_picture"),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn caps the column at Breakpoints.widthLarge before fillMaxWidth, so on wide
        // screens it stops at that width and is centred by the Box.
        Column(
            Modifier
                .widthIn(max = Breakpoints.widthLarge)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(dimens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(dimens.innerPadding),
        ) {
            Text(t.resolve(UiString.DAILY_PICTURE_TITLE), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            state.claim?.let {
                Text(
                    claimStatusText(it, t),
                    Modifier.testTag("engine.daily_claim.left"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // Reading the value here means the Make button's enabled check is recomputed on every
            // keystroke.
            val promptValue = promptState.value
            OutlinedTextField(
                value = promptValue,
                onValueChange = { promptState.value = it },
                modifier = Modifier.fillMaxWidth().testTag("engine.daily_picture.prompt"),
                enabled = !busy,
                label = { Text(t.resolve(UiString.DAILY_PICTURE_PROMPT)) },
                minLines = 2,
            )
            // For example, with busy false, left 3 and a prompt of spaces only, the button stays
            // disabled because isNotBlank fails.
            Button(
                onClick = { component.sendPrompt(promptState.value) },
                modifier = Modifier.fillMaxWidth().heightIn(min = dimens.minTouchTarget).testTag("engine.daily_picture.make"),
                enabled = !busy && !noneLeft && promptValue.isNotBlank(),
            ) { Text(t.resolve(UiString.DAILY_PICTURE_MAKE)) }

            if (state.showSamples) {
                Text(t.resolve(UiString.DAILY_PICTURE_SAMPLES), style = MaterialTheme.typography.titleSmall)
                listOf(
                    UiString.DAILY_PICTURE_SAMPLE_1,
                    UiString.DAILY_PICTURE_SAMPLE_2,
                    UiString.DAILY_PICTURE_SAMPLE_3,
                ).forEachIndexed { i, sample ->
                    val text = t.resolve(sample)
                    // A tap copies the sample into the prompt field and sends it at once, so the
                    // field shows what was sent. The blank check does not apply, but busy and
                    // noneLeft still do.
                    OutlinedCard(
                        onClick = { promptState.value = text; component.sendPrompt(text) },
                        modifier = Modifier.fillMaxWidth().testTag(UiKeys.dailyPictureSampleKey(i)),
                        enabled = !busy && !noneLeft,
                    ) { Text(text, Modifier.padding(dimens.innerPadding), style = MaterialTheme.typography.bodyMedium) }
                }
            }

            // Shown only when uiState has a non-null problem string, in the error colour.
            state.problem?.let { Text(it, Modifier.testTag("engine.daily_picture.problem"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }

            val gate = controller
            // The feed card needs both the controller and its collected state, and the result card
            // appears only when an entry was derived above.
            if (gate != null && jobState != null) {
                ImageInterpretFeedCard(gate, jobState)
                if (entry != null) {
                    Box(Modifier.testTag("engine.daily_picture.result"), contentAlignment = Alignment.TopStart) {
                        // The image loader waits on the cache's images flow until some map holds
                        // this entry's operationId, then returns those bytes. If the id never
                        // appears, it keeps waiting.
                        PictureSeriesCards(listOf(entry), { gate.imageCache.images.mapNotNull { it[entry.operationId] }.first().bytes })
                    }
                }
            }

            // Plans are offered after a completed picture or when no claims remain, even with no
            // job on screen.
            if (complete || noneLeft) {
                OutlinedCard(Modifier.fillMaxWidth().testTag("engine.daily_picture.plans")) {
                    Column(Modifier.padding(dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(dimens.gap), horizontalAlignment = Alignment.Start) {
                        Text(t.resolve(UiString.DAILY_PICTURE_PLANS), style = MaterialTheme.typography.bodyMedium)
                        if (state.planNames.isNotEmpty()) {
                            // Plan names are joined on one line with a middle-dot separator. When
                            // the list is empty, this line is left out and only the prompt text
                            // and the button show.
                            Text(state.planNames.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Start, style = MaterialTheme.typography.labelLarge)
                        }
                        OutlinedButton(onClick = onSeePlans, modifier = Modifier.heightIn(min = dimens.minTouchTarget)) {
                            Text(t.resolve(UiString.DAILY_PICTURE_SEE_PLANS))
                        }
                    }
                }
            }
        }
    }
}

@Composable
public fun DailyClaimCard(claim: DailyClaimOffer, onMake: () -> Unit) {
    val t = LocalStringResolver.current
    val dimens = LocalSpacing.current
    ElevatedCard(
        modifier = Modifier.fillMaxWidth().testTag("engine.daily_claim.card"),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(dimens.cardPadding),
            verticalArrangement = Arrangement.spacedBy(dimens.gap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                t.resolve(UiString.DAILY_CLAIM_TITLE),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(t.resolve(UiString.DAILY_CLAIM_TERMS), style = MaterialTheme.typography.bodyMedium)
            Text(
                claimStatusText(claim, t),
                Modifier.testTag("engine.daily_claim.left"),
                style = MaterialTheme.typography.labelLarge,
            )
            // With no claims left the card keeps the status text but drops the action, so onMake
            // cannot be triggered.
            if (claim.left > 0) {
                Button(
                    onClick = onMake,
                    modifier = Modifier.heightIn(min = dimens.minTouchTarget).testTag("engine.daily_claim.make"),
                ) { Text(t.resolve(UiString.DAILY_CLAIM_ACTION)) }
            }
        }
    }
}

/**
 * Checks run in order, and a positive left always wins. For example, left=2 with reason
 * "pool_spent" still gives the left-count text with 2. A reason other than the two known values,
 * including null, falls through to DAILY_CLAIM_NEXT.
 */
public fun claimStatusText(offer: DailyClaimOffer, t: StringResolver): String {
    return when {
        offer.left > 0 -> t.resolve(UiString.DAILY_CLAIM_LEFT, offer.left)
        offer.reason == "pool_spent" -> t.resolve(UiString.DAILY_CLAIM_POOL_SPENT)
        offer.reason == "device_used" -> t.resolve(UiString.DAILY_CLAIM_DEVICE_USED)
        else -> t.resolve(UiString.DAILY_CLAIM_NEXT)
    }
}
