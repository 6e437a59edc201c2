package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class ImageGenerationController(
	private val client: AccountStateStore,
	private val mutableState: MutableStateFlow<ImageGenerationState>,
	private val state: StateFlow<ImageGenerationState>,
	private val draftFields: MutableMap<String, String>
) : InstanceKeeper.Instance {
	private var keepReferences: Boolean = false

	fun refreshJob(force: Boolean = false) {
		val current = state.value
		// No refresh while generating, fetching a result or running an active job.
		if (current.isGenerating || current.isFetchingResult) return
		val job = current.job
		if (job?.active == true) return
		val request = current.request
		// Only an earlier job for the same operation counts as in flight
		val inFlight = current.completedJob?.takeIf { it.request.operationId == request.operationId }
		// Starts new only with a non-blank operation id and either no completed job for it or one
		// left UNCERTAIN.
		val shouldStartNew =
			request.operationId.isNotBlank() && (inFlight == null || inFlight.state == MediaGenerationState.UNCERTAIN)

		if (shouldStartNew) {
			// Stored field values never carry over to a new operation.
			draftFields.clear()
		}
		if (force || shouldStartNew) {
			setResultReady(force = force)
		} else {
			keepReferences = true
			applyAnswers()
		}
	}

	fun updateFieldValue(key: String, value: String) {
		mutableState.update { current ->
			val draft = current.pendingDraft ?: return@update current
			// A repeated key replaces its earlier value.
			val updatedSelections = draft.selections + (key to value)
			current.copy(pendingDraft = draft.copy(selections = updatedSelections))
		}
	}

	fun submitFields(values: Map<String, String>) {
		val draft = state.value.pendingDraft ?: return
		applyAnswers(values, draft.questions)
	}

	fun resetFields() {
		val draft = state.value.pendingDraft ?: return
		applyAnswers(emptyMap(), draft.questions)
	}
}
