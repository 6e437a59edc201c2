/*
 * Runs a paste, read, review and save flow as a small state machine over one ImportUiState held in
 * a MutableStateFlow. startReading parses the trimmed text in the given scope and turns the result
 * into review cards, with profile field entries first and memories after. Each choice goes into a
 * map from card id to mode, and each choice batch is pushed onto a stack that undo pops.
 * saveChoices snapshots the state, applies the chosen field entries to the loaded profiles, then
 * posts the chosen memories and replaces the whole state with a saved summary. A failed read
 * returns the flow to the paste step, and a failed save returns it to review.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.memory.MemoryImportRequest
import com.bravitro.engine.api.memory.MemoryImportResponse
import com.bravitro.engine.api.memory.MemoryImportSaveRequest
import com.bravitro.engine.api.memory.MemoryImportSaveResponse
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.common.errors.ErrorMapper
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the memory import flow: paste, read, review the choices and save.
 * The host supplies the `memory.import.parse` and `memory.import.save` calls, the profiles load,
 * the apply step for changed profiles, and a callback run after memories were saved.
 */
internal class MemoryImportViewModel(
    private val scope: CoroutineScope,
    private val parse: suspend (MemoryImportRequest) -> MemoryImportResponse,
    private val save: suspend (MemoryImportSaveRequest) -> MemoryImportSaveResponse,
    private val load: suspend () -> Pair<UserProfileDto, BusinessProfileDto>,
    private val applyFields: suspend (UserProfileDto?, BusinessProfileDto?) -> Unit,
    private val onMemoriesSaved: () -> Unit,
) : ImportActions {
    private val logger = Logger.withTag("MemoryImport")
    private val mutableState = MutableStateFlow(ImportUiState())
    override val state: StateFlow<ImportUiState> = mutableState.asStateFlow()

    /**
     * Holds only the read job; the job launched by saveChoices is not stored here, so reset and
     * cancelReading do not reach it.
     */
    private var importJob: Job? = null

    override fun setText(s: String) {
        // Editing the text clears any earlier failure message.
        mutableState.update { it.copy(pasted = s, failure = null) }
    }

    override fun startReading() {
        val text = mutableState.value.pasted.trim()
        // The guard on READING stops a second parse from starting while one is still running.
        if (text.isBlank() || mutableState.value.step == ImportStep.READING) return
        mutableState.update { it.copy(step = ImportStep.READING, failure = null) }
        importJob =
            scope.launch {
                try {
                    val read = parse(MemoryImportRequest(text))
                    // Ids take a prefix plus the index within their own list, so they stay unique
                    // across both lists; two fields and one memory give f0, f1 and m0.
                    val cards: List<ImportedItem> =
                        read.fields.mapIndexed { i, f -> ImportedItem.ConflictEntry("f$i", f) } +
                            read.memories.mapIndexed { i, m -> ImportedItem.MemoryCard("m$i", m) }
                    // A read that yields no cards goes back to PASTE, but the response is still
                    // stored in read.
                    val after = if (cards.isEmpty()) ImportStep.PASTE else ImportStep.REVIEW
                    logger.i {
                        "import read: outcome=${read.outcome} memories=${read.memories.size} " +
                            "fields=${read.fields.size} parts=${read.parts} unread=${read.partsUnread}"
                    }
                    // A new read drops every earlier decision and the undo history.
                    mutableState.update {
                        it.copy(
                            step = after,
                            cards = cards,
                            decisions = emptyMap(),
                            taken = emptyList(),
                            read = read,
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Only the exception class name is logged, not its message.
                    logger.w { "memory.import.parse failed: ${e::class.simpleName}" }
                    mutableState.update {
                        it.copy(
                            step = ImportStep.PASTE,
                            failure = ErrorMapper.map(e, UiString.IMPORT_UNREACHABLE),
                        )
                    }
                }
            }
    }

    override fun keepMemory(s: String) = setChoice(s, ImportMode.KEEP)

    override fun skipMemory(s: String) = setChoice(s, ImportMode.SKIP)

    override fun addMemory(s: String) = setChoice(s, ImportMode.ADD)

    private fun setChoice(
        id: String,
        mode: ImportMode,
    ) {
        mutableState.update { s ->
            val card = s.cards.firstOrNull { it.id == id }
            // A choice is ignored outside review, for an unknown id, or for a card already
            // decided; the only way to change a decision is undoLastChoice.
            if (s.step != ImportStep.REVIEW || card == null || id in s.decisions) {
                return@update s
            }
            // ADD applies only to multiline entries.
            if (mode == ImportMode.ADD && (card as? ImportedItem.ConflictEntry)?.isMultiline != true) return@update s
            // Each single choice is pushed as a one-element batch, so undo removes it on its own.
            s.copy(decisions = s.decisions + (id to mode), taken = s.taken + listOf(listOf(id)))
        }
    }

    override fun markUnchosenKept() {
        mutableState.update { s ->
            if (s.step != ImportStep.REVIEW || s.undecidedMemories == 0) return@update s
            // Only memory cards get the bulk KEEP. If m0 is decided and m1 and m2 are not, the
            // batch is [m1, m2], and one undo reverts both.
            val ids = s.cards.filterIsInstance<ImportedItem.MemoryCard>().filter { it.id !in s.decisions }.map { it.id }
            s.copy(decisions = s.decisions + ids.associateWith { ImportMode.KEEP }, taken = s.taken + listOf(ids))
        }
    }

    override fun undoLastChoice() {
        mutableState.update { s ->
            val batch = s.taken.lastOrNull() ?: return@update s
            // The batch is read before the step check, but the state is returned unchanged outside
            // review either way.
            if (s.step != ImportStep.REVIEW) return@update s
            // Every id in the latest batch is removed together with its batch.
            s.copy(decisions = s.decisions - batch.toSet(), taken = s.taken.dropLast(1))
        }
    }

    override fun saveChoices() {
        val current = mutableState.value
        // Saving needs the review step and no undecided card, as reported by the state.
        if (current.step != ImportStep.REVIEW || current.firstUndecidedCard != null) return
        mutableState.update { it.copy(step = ImportStep.SAVING, failure = null) }
        // The snapshot taken before switching to SAVING is what runSave works from, so its
        // decisions and cards are the ones reviewed.
        scope.launch { runSave(current) }
    }

    private suspend fun runSave(state: ImportUiState) {
        try {
            val entries = state.activeCards.filterIsInstance<ImportedItem.ConflictEntry>()
            if (entries.isNotEmpty()) {
                // The profiles are loaded once. Each entry is then folded over nextUser and
                // nextBusiness, so a later entry sees the changes made by earlier ones.
                val (user, business) = load()
                var nextUser = user
                var nextBusiness = business
                for (card: ImportedItem.ConflictEntry in entries) {
                    val field = card.field.field
                    val value =
                        if (state.decisions[card.id] == ImportMode.ADD) {
                            field.addedTo(field.valueIn(nextUser, nextBusiness), card.field.value)
                        } else {
                            card.field.value
                        }
                    val applied = field.applyTo(nextUser, nextBusiness, value)
                    nextUser = applied.first
                    nextBusiness = applied.second
                }
                // A profile passes as null when it is equal to the loaded one, so only profiles
                // that changed are handed on.
                applyFields(nextUser.takeIf { it != user }, nextBusiness.takeIf { it != business })
            }
            // Only active memory cards are posted.
            val keep = state.activeCards.filterIsInstance<ImportedItem.MemoryCard>().map { it.memory }
            val memories =
                if (keep.isEmpty()) {
                    MemoryImportSaveResponse(0)
                } else {
                    save(MemoryImportSaveRequest(keep))
                }
            // The callback runs only when at least one memory was saved.
            if (memories.saved > 0) onMemoriesSaved()
            // The whole state is replaced, which drops the cards and decisions. With 5 memories
            // kept and 3 saved, savedSkipped is 2.
            mutableState.value =
                ImportUiState(
                    step = ImportStep.SAVED,
                    savedMemories = memories.saved,
                    savedFields = entries.size,
                    savedSkipped = keep.size - memories.saved,
                )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not shown to the user as a save failure.
            throw e
        } catch (e: Exception) {
            logger.w { "import save failed: ${e::class.simpleName}" }
            // Returning to REVIEW keeps the decisions, so the user can retry the save.
            mutableState.update {
                it.copy(
                    step = ImportStep.REVIEW,
                    failure = ErrorMapper.map(e, UiString.IMPORT_FAILED_SAVE),
                )
            }
        }
    }

    override fun reset() {
        // Always snap to a clean slate, cancelling any in-flight read first.
        importJob?.cancel()
        importJob = null
        // A fresh ImportUiState also clears the pasted text and any failure.
        mutableState.value = ImportUiState()
    }

    override fun cancelReading() {
        // Outside READING this does nothing, so a running save cannot be cancelled through it.
        if (mutableState.value.step != ImportStep.READING) return
        importJob?.cancel()
        importJob = null
        // Only the step changes; the pasted text stays for another attempt.
        mutableState.update { it.copy(step = ImportStep.PASTE) }
    }
}
