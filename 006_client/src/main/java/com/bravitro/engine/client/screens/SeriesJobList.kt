/*
 * Lays out a picture-series plan card as a header, a status block chosen by the series state and
 * notice, a horizontal row of scene cards, an undo row for a deleted scene and the bottom buttons.
 * The composables change nothing themselves: every edit, move, draw, stop or retry is reported
 * through CardActions. The card keeps only which field is open and the draft texts. The
 * SeriesJobList object holds the quiz card shown before planning and localizeOptions, which maps
 * format options to their localized label and description. QuizQuestionCard uses localizeOptions
 * too.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesNotice
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import org.jetbrains.skia.Image as SkiaImage

/** The id under which the series card's story field dictates (LocalDictationState.text). */
private const val STORY_FIELD_ID = "series.story"

/**
 * The editable picture-series plan card: the plan's title and look, where the drawing stands, and its scenes side by
 * side (from [initialSceneIndex]), each with its picture from [imageNames] (keyed by the frame's operation id) once
 * drawn. While nothing is drawn the plan can be edited: a scene's text ([activeSceneId] opens that scene's field, or
 * the story field with [editOverlay] as its text), its place (earlier/later: [CardActions.onSceneChanged] by a delta,
 * a changed text by 0), and the pictures drawn ([CardActions.onFinish]). [dragOffset] draws a scene lifted and moved by
 * that fraction of its width; [pendingDelete] offers to put a deleted scene back ([CardActions.onReset]). [onEdit] and
 * [onSave], when given, show the finished series' edit and save-all buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SeriesJobList(
    model: SeriesCardModel,
    actions: CardActions,
    imageNames: Map<String, ImageDeliverable>,
    onEdit: (() -> Unit)? = null,
    onSave: (() -> Unit)? = null,
    activeSceneId: String? = null,
    initialSceneIndex: Int = 0,
    editOverlay: String = "",
    dragOffset: Pair<String, Float>? = null,
    pendingDelete: Pair<SeriesScene, Int>? = null,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    val plan = model.plan
    // Holds a scene id, STORY_FIELD_ID or null, so at most one field is open at a time. It is
    // keyed on activeSceneId, so a new value from the caller drops the local choice and reopens
    // what the caller named.
    var editing by remember(activeSceneId) { mutableStateOf(activeSceneId) }
    OutlinedCard(modifier.fillMaxWidth().testTag(UiKeys.seriesCardKey(plan.seriesId))) {
        Column(Modifier.padding(spacing.cardPadding), verticalArrangement = Arrangement.spacedBy(spacing.gap)) {
            Text(plan.title, style = MaterialTheme.typography.titleMedium)
            if (plan.look.isNotBlank()) {
                Text(plan.look, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            SeriesStatus(model, actions, strings)
            // The story field opens whenever editing names it, even after drawing has started. Its
            // entry button, however, is offered only while the series is unstarted.
            if (editing == STORY_FIELD_ID) {
                // The draft is reseeded whenever editOverlay changes. Done sends the draft through
                // onPairSelected under STORY_FIELD_ID and closes the field. Cancel closes it and
                // sends nothing.
                var story by remember(editOverlay) { mutableStateOf(editOverlay) }
                DictationField(
                    STORY_FIELD_ID, story, { story = it }, strings.resolve(UiString.SERIES_STORY_FIELD),
                    onDone = { actions.onPairSelected(STORY_FIELD_ID, story); editing = null },
                    onCancel = { editing = null },
                    fieldTag = UiKeys.seriesStoryField, doneTag = UiKeys.seriesStoryDone, cancelTag = UiKeys.seriesStoryCancel,
                )
            } else if (model.isUnstarted) {
                // Opening the story field replaces any open scene field, because both share the
                // single editing value.
                TextButton({ editing = STORY_FIELD_ID }, Modifier.testTag(UiKeys.seriesStoryEntry)) {
                    Text(strings.resolve(UiString.SERIES_STORY_ENTRY))
                }
            }
            // The list state is remembered without keys, so initialSceneIndex only sets the first
            // visible scene on first composition. Later changes to it do not scroll the row.
            LazyRow(
                state = rememberLazyListState(initialFirstVisibleItemIndex = initialSceneIndex),
                horizontalArrangement = Arrangement.spacedBy(spacing.gap),
            ) {
                // Items are keyed by scene id, so a moved scene carries its remembered draft and
                // decoded bitmap with it. Scene ids must be unique, because LazyRow rejects
                // duplicate keys. Only the scene whose id matches dragOffset's first value gets a
                // lift offset; every other scene gets null.
                itemsIndexed(plan.scenes, key = { _, scene -> scene.id }) { index, scene ->
                    SceneCard(
                        model, scene, index, imageNames, actions, strings,
                        editing = editing == scene.id,
                        onEditing = { editing = if (it) scene.id else null },
                        lifted = dragOffset?.takeIf { it.first == scene.id }?.second,
                    )
                }
            }
            // The saved index of the deleted scene is ignored here. The row shows only the scene's
            // summary and leaves restoring it to onReset.
            pendingDelete?.let { (scene, _) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Giving the label weight 1 with one line keeps the undo button on screen even
                    // when the summary is long.
                    Text(strings.resolve(UiString.SERIES_SCENE_DELETED) + ": " + scene.summary, Modifier.weight(1f), maxLines = 1)
                    TextButton(actions::onReset, Modifier.testTag(UiKeys.seriesUndoDelete)) { Text(strings.resolve(UiString.SERIES_UNDO)) }
                }
            }
            // Draw-all appears only while unstarted. Edit and save-all appear only when the caller
            // passes their callbacks, so any combination of the three can show.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(spacing.gap)) {
                if (model.isUnstarted) {
                    Button(actions::onFinish, Modifier.testTag(UiKeys.seriesDrawAll)) { Text(strings.resolve(UiString.SERIES_DRAW)) }
                }
                onEdit?.let { OutlinedButton(it) { Text(strings.resolve(UiString.EDIT)) } }
                onSave?.let { Button(it, Modifier.testTag(UiKeys.seriesSaveAll)) { Text(strings.resolve(UiString.SERIES_SAVE_ALL)) } }
            }
        }
    }
}

/** Where the drawing stands: drawn of all, the first picture's check, a notice, a failure, with their actions. */
@Composable
private fun SeriesStatus(model: SeriesCardModel, actions: CardActions, strings: StringResolver) {
    // Scene count and completed count feed every branch below. The total is the plan's scene list,
    // not the number of frames.
    val total = model.plan.scenes.size
    val drawn = model.countCompleted
    when (model.state) {
        // A null state means drawing has not begun, so only the plural scene count is shown.
        null -> Text(strings.plural(UiString.SERIES_SCENES, total), style = MaterialTheme.typography.labelLarge)
        SeriesState.DRAWING -> Column(Modifier.testTag(UiKeys.seriesProgress)) {
            // Shows the number of the scene now being drawn, capped at the total. With 3 of 5
            // drawn it reads 4 of 5. With 5 of 5 drawn it reads 5 of 5, not 6.
            Text(strings.resolve(UiString.SERIES_DRAWING, (drawn + 1).coerceAtMost(total), total))
            // The bar is drawn divided by total, for example 3 / 5 = 0.6, with a zero total
            // guarded to 0 so an empty plan never divides by zero.
            LinearProgressIndicator({ if (total == 0) 0f else drawn.toFloat() / total }, Modifier.fillMaxWidth())
            // Stop is wired to onClose, not to a separate cancel action.
            TextButton(actions::onClose, Modifier.testTag(UiKeys.seriesStop), content = SeriesCardStopLabel.stopLabelContent)
        }
        // While the first picture awaits a check, keeping the look calls onFinish, the same action
        // as draw-all. Redoing calls onRefresh.
        SeriesState.AWAITING_ANCHOR -> Column(Modifier.testTag(UiKeys.seriesAnchor)) {
            Text(strings.resolve(UiString.SERIES_FIRST_CHECK))
            Row(horizontalArrangement = Arrangement.spacedBy(LocalSpacing.current.gap)) {
                Button(actions::onFinish, Modifier.testTag(UiKeys.seriesKeepLook)) { Text(strings.resolve(UiString.SERIES_KEEP_LOOK)) }
                OutlinedButton(actions::onRefresh, Modifier.testTag(UiKeys.seriesRedrawFirst)) { Text(strings.resolve(UiString.SERIES_REDO)) }
            }
        }
        // Failure shows only the error text and offers no action in this block. Any retry comes
        // from the notice below.
        SeriesState.FAILED -> Text(strings.resolve(UiString.SERIES_FAILED), color = MaterialTheme.colorScheme.error)
        else -> Text(strings.resolve(UiString.SERIES_DRAWN_OF, drawn, total), Modifier.testTag(UiKeys.seriesProgress))
    }
    // The notice shows under whatever state branch ran. Every notice except SOME_NOT_DRAWN also
    // gets a continue button wired to onRefresh.
    model.notice?.let { notice ->
        Text(strings.resolve(noticeText(notice)), Modifier.testTag(UiKeys.seriesNotice), style = MaterialTheme.typography.bodyMedium)
        if (notice != SeriesNotice.SOME_NOT_DRAWN) {
            Button(actions::onRefresh, Modifier.testTag(UiKeys.seriesContinue)) { Text(strings.resolve(UiString.SERIES_CONTINUE)) }
        }
    }
}

/**
 * The when has no else branch, so it must cover every SeriesNotice. A new notice will not compile
 * until it is mapped here.
 */
private fun noticeText(notice: SeriesNotice): UiString = when (notice) {
    SeriesNotice.OUT_OF_CREDITS -> UiString.SERIES_NOTICE_OUT_OF_CREDITS
    SeriesNotice.SOME_NOT_DRAWN -> UiString.SERIES_NOTICE_SOME_NOT_DRAWN
    SeriesNotice.INTERRUPTED -> UiString.SERIES_NOTICE_INTERRUPTED
    SeriesNotice.WORKFLOW_WAITING -> UiString.SERIES_NOTICE_WORKFLOW_WAITING
}

/** One scene: its number, its picture (or where its drawing stands), its text, and while unstarted its edit controls. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SceneCard(
    model: SeriesCardModel,
    scene: SeriesScene,
    index: Int,
    imageNames: Map<String, ImageDeliverable>,
    actions: CardActions,
    strings: StringResolver,
    editing: Boolean,
    onEditing: (Boolean) -> Unit,
    lifted: Float?,
) {
    // Frames are looked up by scene id. A scene with no frame, as in an unstarted plan, shows
    // neither a picture nor a placeholder.
    val frame = model.frames[scene.id]
    // The lift is a fraction of the card's own width: 0.5 on the 240dp card shifts it 120dp.
    // graphicsLayer moves only the drawing, so neighbouring scenes keep their layout places.
    val lift = if (lifted == null) Modifier else Modifier.graphicsLayer { translationX = lifted * size.width }.shadow(8.dp)
    Card(lift.width(240.dp).testTag(UiKeys.seriesSceneKey(scene.id))) {
        Column(Modifier.padding(LocalSpacing.current.cardPadding), verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.textGap)) {
            // Scenes are numbered from one, from their position in the plan rather than any stored
            // order field.
            Text(strings.resolve(UiString.SERIES_SCENE_NUMBER, index + 1), style = MaterialTheme.typography.labelLarge)
            // The picture is keyed by the frame's operation id, not the scene id, so a redrawn
            // frame with a new operation id needs its own entry in imageNames.
            val bytes = frame?.let { imageNames[it.operationId]?.data }
            // A picture needs both fetched bytes and a COMPLETE frame. Bytes for a frame in any
            // other state fall through to the placeholder.
            if (bytes != null && frame?.state == MediaGenerationState.COMPLETE) {
                // Decoding happens again only when a different array arrives. ByteArray keys
                // compare by reference, so a fresh array with the same content is decoded again.
                val bitmap = remember(bytes) { SkiaImage.makeFromEncoded(bytes).toComposeImageBitmap() }
                // The height follows the picture's own ratio: a 1024 by 768 picture gets 1024 /
                // 768 ≈ 1.33.
                Image(
                    bitmap, scene.summary,
                    Modifier.fillMaxWidth().aspectRatio(bitmap.width.toFloat() / bitmap.height).testTag(UiKeys.seriesScenePictureKey(scene.id)),
                    contentScale = ContentScale.Crop,
                )
            } else if (frame?.state != null) {
                // The placeholder uses a fixed 16:9 box whatever size the finished picture will
                // have.
                Box(
                    Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    // Frame is known non-null here because its state was. Any state besides QUEUED
                    // and FAILED shows a progress bar, including COMPLETE when the bytes have not
                    // been fetched yet.
                    when (frame.state) {
                        MediaGenerationState.QUEUED -> Text(strings.resolve(UiString.SERIES_WAITING))
                        MediaGenerationState.FAILED -> Text(strings.resolve(UiString.SERIES_FAILED), color = MaterialTheme.colorScheme.error)
                        else -> LinearProgressIndicator(Modifier.padding(LocalSpacing.current.cardPadding))
                    }
                }
            }
            // The draft is keyed on the scene, so any change to the scene from outside resets what
            // was typed.
            if (editing) {
                var text by remember(scene) { mutableStateOf(scene.summary) }
                // Done reports the edited copy with delta 0 and closes the field. Cancel closes it
                // and reports nothing.
                DictationField(
                    scene.id, text, { text = it }, strings.resolve(UiString.SERIES_SCENE_FIELD),
                    onDone = { actions.onSceneChanged(scene.copy(summary = text), 0); onEditing(false) },
                    onCancel = { onEditing(false) },
                    fieldTag = UiKeys.seriesSceneField, doneTag = UiKeys.seriesSceneDone, cancelTag = UiKeys.seriesSceneCancel,
                )
            } else {
                Text(scene.summary, style = MaterialTheme.typography.bodyMedium)
            }
            // Lettering and narration lines appear only when the scene has them, and they stay
            // visible while editing.
            scene.lettering?.let { Text(strings.resolve(UiString.SERIES_LETTERING) + ": " + it, style = MaterialTheme.typography.bodySmall) }
            scene.narration?.let { Text(strings.resolve(UiString.SERIES_NARRATION) + ": " + it, style = MaterialTheme.typography.bodySmall) }
            // Edit and move controls appear only while unstarted and only when this scene's field
            // is closed.
            if (model.isUnstarted && !editing) {
                FlowRow {
                    TextButton({ onEditing(true) }, Modifier.testTag(UiKeys.seriesSceneEditKey(scene.id))) { Text(strings.resolve(UiString.EDIT)) }
                    // Earlier is offered only from the second scene onward and later only before
                    // the last. A delta from here therefore never points past either end, and a
                    // one-scene plan shows neither.
                    if (index > 0) {
                        TextButton({ actions.onSceneChanged(scene, -1) }, Modifier.testTag(UiKeys.seriesSceneEarlierKey(scene.id))) {
                            Text(strings.resolve(UiString.SERIES_MOVE_EARLIER))
                        }
                    }
                    if (index < model.plan.scenes.lastIndex) {
                        TextButton({ actions.onSceneChanged(scene, 1) }, Modifier.testTag(UiKeys.seriesSceneLaterKey(scene.id))) {
                            Text(strings.resolve(UiString.SERIES_MOVE_LATER))
                        }
                    }
                }
            }
        }
    }
}

/** The series card's other entries: the quiz asked before a series is planned, and the format options' labels. */
internal object SeriesJobList {
    /**
     * The questions of [overlay] asked before the pictures are planned (a format question's options under their
     * names, [localizeOptions]): a pick goes to [onChange], the answers to [onValuesChanged]; "Plan it for me"
     * answers nothing and [onDismiss]es the quiz.
     */
    @Composable
    fun holdUntilVerified(
        overlay: QuizOverlayState,
        onChange: (questionId: String, answer: String) -> Unit,
        onValuesChanged: (Map<String, String>) -> Unit,
        onDismiss: () -> Unit,
    ) {
        val strings = LocalStringResolver.current
        // The localized copy is rebuilt only when the overlay or resolver changes, so picks
        // re-render without re-resolving strings.
        val shown = remember(overlay, strings) {
            overlay.copy(questions = overlay.questions.map { it.copy(options = localizeOptions(it.options, strings)) })
        }
        OutlinedCard(Modifier.fillMaxWidth().testTag(UiKeys.seriesQuizCard)) {
            Column(Modifier.padding(LocalSpacing.current.cardPadding)) {
                Text(strings.resolve(UiString.SERIES_QUIZ_TITLE), style = MaterialTheme.typography.titleMedium)
                // onDismiss also serves as QuizOverlay's close, so closing the overlay and
                // choosing plan-for-me reach the same callback.
                QuizOverlay(shown, onChange, onValuesChanged, onClose = onDismiss)
                TextButton(onDismiss, Modifier.testTag(UiKeys.seriesPlanForMe)) { Text(strings.resolve(UiString.SERIES_PLAN_FOR_ME)) }
            }
        }
    }

    /**
     * [options] whose value names a series format, labelled and described by that format's strings
     * (SERIES_FORMAT_<FORMAT> and its _DESC); the others as they are.
     */
    fun localizeOptions(options: List<QuizOptionDto>, localizer: StringResolver): List<QuizOptionDto> = options.map { option ->
        val format = SeriesFormat.entries.firstOrNull { it.id == option.answerValue } ?: return@map option
        // An option is treated as a format when its answerValue equals a format's id. The string
        // names come from the format's constant name, and the lookup runs by name at run time.
        // Every format therefore needs both entries under exactly those names, and a missing one
        // is not caught at compile time.
        val name = "SERIES_FORMAT_${format.name}"
        // Only the label, description and value are replaced; every other field of the option is
        // kept. The value becomes the format's id, which equals the answerValue it was matched on.
        option.copy(
            label = localizer.resolve(UiString.valueOf(name)),
            description = localizer.resolve(UiString.valueOf(name + "_DESC")),
            value = format.id,
        )
    }
}
